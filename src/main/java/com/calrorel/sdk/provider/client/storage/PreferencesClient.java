/*
 * Provides a singleton that opens the SDK's private SharedPreferences file from a context and
 * reads string values from it. PreferencesConnector calls init once per construction and keeps the
 * returned preferences.
 */
package com.calrorel.sdk.provider.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrorel.sdk.provider.client.AbstractClient;

import java.lang.ref.WeakReference;

public final class PreferencesClient extends AbstractClient<WeakReference<Context>, SharedPreferences> {

    private static final String TAG = PreferencesClient.class.getCanonicalName();

    private static volatile PreferencesClient client;
    private static final Object LOCKER = new Object();

    private PreferencesClient() {
    }

    public static PreferencesClient getInstance() {
        if (client == null) {
            synchronized (LOCKER) {
                if (client == null)
                    client = new PreferencesClient();
            }
        }
        return client;
    }

    /**
     * The referenced context must still be alive; if it was collected, get() returns null and this
     * call throws NullPointerException.
     */
    public synchronized SharedPreferences init(WeakReference<Context> context) {
        return context.get().getSharedPreferences("AirAdsSdk", Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields the literal string "DEFAULT_VALUE" rather than null.
     */
    public static String read(SharedPreferences preferences, String key) {
        return preferences.getString(key, "DEFAULT_VALUE");
    }
}
