/*
 * Builds an AdRequestDto by merging stored identifiers read through PrefUtil (publisher, app and
 * device id) with live device facts read from a Context: orientation, SIM country, connection kind
 * and screen-size class. getAdRequestDto is the entry point and calls the private helpers in turn.
 * isNetworkAvailable is a separate public check that the builder does not use. The class keeps no
 * state; every value comes from the Context or the preferences.
 */
package com.calrorel.sdk.model.util.common;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.dto.provider.mediation.request.AdRequestDto;
import com.calrorel.sdk.model.util.provider.PrefUtil;

import java.lang.ref.WeakReference;

public final class DataCollectionUtil {
    public static AdRequestDto getAdRequestDto(String url, AdFormat format, WeakReference<Context> context) {
        // The helper calls below dereference cxt, so the referenced Context must still be alive
        // when this runs.
        Context cxt = context.get();
        AdRequestDto adRequestDto = new AdRequestDto();
        // The preference reads get the WeakReference itself, not the unwrapped Context. A failed
        // read leaves the field null.
        adRequestDto.publisherId = PrefUtil.readPrefs(context, "A_PUB_ID");
        adRequestDto.appId = PrefUtil.readPrefs(context, "A_APP_ID");
        adRequestDto.url = url;
        adRequestDto.orientation = getDeviceOrientation(cxt);
        adRequestDto.formatType = format.mValue;
        adRequestDto.countryCode = getCountryCode(cxt);
        adRequestDto.connectionType = getConnectionType(cxt);
        adRequestDto.deviceType = getDeviceType(cxt);
        adRequestDto.deviceId = PrefUtil.readPrefs(context, "A_DEVICE_ID");
        adRequestDto.sdkVersion = "1.0";
        return adRequestDto;
    }

    private static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reports the SIM provider's country ISO code, which can be an empty string when no SIM is
        // available.
        return tm.getSimCountryIso();
    }

    private static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is used whether or not it is currently connected; only a null result
        // is reported as "EMPTY".
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return getConnectionName(activeNetworkInfo);
    }

    private static String getConnectionName(NetworkInfo networkInfo) {
        if (networkInfo != null) {
            // Any non-Wi-Fi type, for example mobile or ethernet, is reported as "DATA".
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "DATA";
        } else {
            return "EMPTY";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Unlike getAdRequestDto, this check accepts a null Context and returns false for it.
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only if an active network exists and is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static String getDeviceOrientation(Context context) {
        // Any orientation other than portrait, including an undefined one, is reported as
        // "landscape".
        return context.getResources().
                getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
    }

    private static String getDeviceType(Context context) {
        return isTablet(context) ? "TABLET" : "SMARTPHONE";
    }

    private static boolean isTablet(Context context) {
        // The mask keeps only the screen-size bits. An undefined, small or normal size gives
        // SMARTPHONE.
        int layoutSize = context.getResources().getConfiguration().
                screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // large and bigger screens count as tablets
        return layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
