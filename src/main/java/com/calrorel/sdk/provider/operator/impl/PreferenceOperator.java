/*
 * Holds the storage connector for preference transactions; ProviderManager creates one per
 * transaction and writes and reads SharedPreferences through its public preferencesConnector
 * field.
 */
package com.calrorel.sdk.provider.operator.impl;

import android.content.Context;

import com.calrorel.sdk.model.dto.provider.preferences.PreferencesDto;
import com.calrorel.sdk.provider.connector.storage.PreferencesConnector;
import com.calrorel.sdk.provider.operator.AbstractOperator;

import java.lang.ref.WeakReference;

public final class PreferenceOperator extends AbstractOperator<PreferencesDto> {
    private WeakReference<Context> context; // current application context
    public PreferencesConnector preferencesConnector;

    public PreferenceOperator(WeakReference<Context> context){
        this.context = context;
        // The connector is built at construction from the same weak context reference.
        this.preferencesConnector = new PreferencesConnector(context);
    }
}
