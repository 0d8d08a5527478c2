package com.calrorel.sdk.client.init;

import android.content.Context;
import android.os.AsyncTask;

import com.calrorel.sdk.model.util.common.DeviceUtils;
import com.calrorel.sdk.model.util.provider.PrefUtil;

/**
 * Background task that stores the device identifier under "A_DEVICE_ID". It reads the manager's
 * context, so that field must be assigned before the task runs.
 */
public final class InitializationManager$1 extends AsyncTask {
    final InitializationManager initializationManager;

    public InitializationManager$1(InitializationManager manager) {
        this.initializationManager = manager;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String deviceIdentifier = DeviceUtils.getDeviceIdentifier((Context) this.initializationManager.context.get());
        PrefUtil.writePrefs(this.initializationManager.context, "A_DEVICE_ID", deviceIdentifier);
        return null;
    }
}
