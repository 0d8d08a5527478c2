/*
 * Holds the SDK's shared weak context in a lazily created singleton and stores publisher and
 * device identifiers through PrefUtil. savePublisherDetails writes A_PUB_ID and A_APP_ID directly.
 * DeviceIdTask computes A_DEVICE_ID on a background thread from the singleton's context, so that
 * context must be assigned before the task runs.
 */
package com.calrorel.sdk.client.init;

import android.content.Context;
import android.os.AsyncTask;

import com.calrorel.sdk.model.util.common.DeviceUtils;
import com.calrorel.sdk.model.util.provider.PrefUtil;

import java.lang.ref.WeakReference;

public final class InitializationManager {
    private static final String TAG = InitializationManager.class.getCanonicalName();
    private static volatile InitializationManager adManager = null;
    private static final Object LOCKER = new Object();
    public WeakReference<Context> context;

    private InitializationManager() {
    }

    public static InitializationManager getInstance() {
        // This is double-checked locking. The volatile field lets the unlocked first read see a
        // fully built instance, and the second check under LOCKER stops two threads from each
        // creating one.
        if (adManager == null) {
            synchronized (LOCKER) {
                if (adManager == null) {
                    adManager = new InitializationManager();
                }
            }
        }
        return adManager;
    }

    public static void savePublisherDetails(Context context, String publisherId, String appId) {
        WeakReference<Context> weakReference = new WeakReference<>(context);
        PrefUtil.writePrefs(weakReference, "A_PUB_ID", publisherId);
        PrefUtil.writePrefs(weakReference, "A_APP_ID", appId);
    }

    public static final class DeviceIdTask extends AsyncTask {
        final InitializationManager initializationManager;

        public DeviceIdTask(InitializationManager manager) {
            this.initializationManager = manager;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // A null context field throws NullPointerException here, and context.get() returns
            // null once the Context has been collected.
            String deviceIdentifier = DeviceUtils.getDeviceIdentifier(this.initializationManager.context.get());
            PrefUtil.writePrefs(this.initializationManager.context, "A_DEVICE_ID", deviceIdentifier);
            return null;
        }
    }
}
