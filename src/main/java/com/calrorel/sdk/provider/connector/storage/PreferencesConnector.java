/*
 * Resolves the SDK preferences once at construction and exposes both the client and the resulting
 * SharedPreferences as public fields.
 */
package com.calrorel.sdk.provider.connector.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrorel.sdk.provider.client.storage.PreferencesClient;
import com.calrorel.sdk.provider.connector.AbstractConnector;

import java.lang.ref.WeakReference;

public final class PreferencesConnector extends AbstractConnector<PreferencesClient, WeakReference<Context>> {

    private static final String TAG = PreferencesConnector.class.getCanonicalName();

    public PreferencesClient preferencesClient;
    public SharedPreferences sharedPreferences;

    private WeakReference<Context> context;

    public PreferencesConnector(WeakReference<Context> context) {
        this.context = context;
        this.preferencesClient = PreferencesClient.getInstance();
        // Runs during construction, so the context must still be reachable here or the constructor
        // throws.
        this.sharedPreferences = preferencesClient.init(context);
    }
}
