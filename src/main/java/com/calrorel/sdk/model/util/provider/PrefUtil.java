/*
 * Reads and writes key-value preferences by sending a PreferencesDto through the provider layer's
 * ProviderManager. Each call gets a fresh instance from LayerAdapterFabric with a null listener.
 * Writes send PREF_STORAGE_SET with the value. Reads send PREF_STORAGE_GET with a null value and
 * convert the result to a String. Both methods catch every exception and only print it, so callers
 * never see a failure.
 */
package com.calrorel.sdk.model.util.provider;

import android.content.Context;

import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;
import com.calrorel.sdk.model.dto.provider.preferences.PreferencesDto;
import com.calrorel.sdk.provider.manager.impl.ProviderManager;

import java.lang.ref.WeakReference;

public final class PrefUtil {
    public static void writePrefs(WeakReference<Context> context, String key, String value) {
        try {
            // A provider instance that is not a ProviderManager throws ClassCastException, which
            // the catch below absorbs.
            ProviderManager providerManager = (ProviderManager) LayerAdapterFabric.
                    getLayerAdapter(LayerType.PROVIDER).createLayerInstance(null);
            PreferencesDto preferencesDto = new PreferencesDto(key, value, TransactionType.PREF_STORAGE_SET);
            providerManager.manageTransaction(context, preferencesDto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readPrefs(WeakReference<Context> context, String key) {
        String retValue = null;
        try {
            ProviderManager providerManager = (ProviderManager) LayerAdapterFabric.
                    getLayerAdapter(LayerType.PROVIDER).createLayerInstance(null);
            PreferencesDto preferencesDto = new PreferencesDto(key, null, TransactionType.PREF_STORAGE_GET);
            // retValue stays null only when an exception is caught; otherwise it is the String
            // form of whatever the transaction returns.
            retValue = String.valueOf(providerManager.manageTransaction(context, preferencesDto));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
