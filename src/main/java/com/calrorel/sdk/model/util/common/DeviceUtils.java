/*
 * Picks a device identifier, preferring the Google advertising id and falling back to a random
 * per-installation id from Installation. deviceIdentifierType records which source produced the
 * last identifier.
 */
package com.calrorel.sdk.model.util.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class DeviceUtils {
    //deviceIdentifierType - "1" is AAID
    //deviceIdentifierType - "2" is the installation id
    private static String deviceIdentifierType = "";

    /**
     * Synchronized so that concurrent callers cannot interleave their writes to
     * deviceIdentifierType.
     */
    public synchronized static String getDeviceIdentifier(Context context) {
        String deviceIdentifier = null;
        try {
            // Only the three exception types listed below are caught; any other exception from
            // this call propagates to the caller.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                deviceIdentifier = adInfo.getId();
                System.out.println("deviceIdentifier = " + deviceIdentifier);
                deviceIdentifierType = "1";
            }
        } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        // A missing or empty advertising id, or one lost to a caught exception, falls back to the
        // installation id.
        if (deviceIdentifier == null || deviceIdentifier.isEmpty()) {
            deviceIdentifier = Installation.id(context);
            System.out.println("deviceIdentifier = " + deviceIdentifier);
            deviceIdentifierType = "2";
        }
        return deviceIdentifier;
    }
}
