/*
 * Static helpers that native code calls for device, locale, package and store information and for
 * starting intents. Most methods use SDLActivity.mSingleton, so they need the activity to exist.
 * Only showSystemError checks it for null. The locale and Build getters need no activity. Every
 * intent is started through the wrapper at the end of the class, which logs the call and drops
 * null intents.
 */
package com.meltetro.instantwar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

import java.util.Locale;

import org.libsdl.app.SDLActivity;

public class Platform {

    /**
     * Returned unchanged by getDeviceAndroidAdvertisingId, so that getter yields null until
     * something assigns this field.
     */
    public static String advertisingId;

    /**
     * Read only by getDeviceIMEI, where it chooses which of two fixed strings comes back.
     */
    public static Context appContext = null;

    public static void showSystemError(final String message) {

        // With no activity the message is dropped silently instead of failing.
        if(SDLActivity.mSingleton == null) {
            return;
        }

        // Toasts must be shown on the UI thread, so the call is posted there and callers on other
        // threads can use this method.
        SDLActivity.mSingleton.runOnUiThread(() -> { Toast.makeText(SDLActivity.mSingleton, message, Toast.LENGTH_LONG).show(); });
    }

    public static void sendMessage(String message, String subject) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // A chooser with a null title lets the user pick which app receives the subject and text.
        safedk_SDLActivity_startActivity_853e77f7eaa29a5c6dac6ff16954aa83(
            SDLActivity.mSingleton,
            Intent.createChooser(sendIntent, null)
        );
    }

    public static String getCurrentLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCurrentCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrentLocaleIdentifier() {
        // Gives the language and country joined by an underscore, for example "en_US".
        return Locale.getDefault().toString();
    }

    public static void openURL(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        safedk_SDLActivity_startActivity_853e77f7eaa29a5c6dac6ff16954aa83(
            SDLActivity.mSingleton,
            browserIntent
        );
    }

    public static void showReviewPopup() {
        String appPackageName = SDLActivity.mSingleton.getPackageName();
        // The market: URI is tried first. If no installed app handles it, startActivity throws
        // ActivityNotFoundException and the https store page is opened instead.
        try {
            safedk_SDLActivity_startActivity_853e77f7eaa29a5c6dac6ff16954aa83(
                SDLActivity.mSingleton,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
            );
        } catch (ActivityNotFoundException e) {
            safedk_SDLActivity_startActivity_853e77f7eaa29a5c6dac6ff16954aa83(
                SDLActivity.mSingleton,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName))
            );
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFirmware() {
        // This is Build.DEVICE, the device name from the build, not a firmware or build version.
        return Build.DEVICE;
    }

    public static String getDeviceIMEI() {
        // Returns "Unknown" only when appContext is null and an empty string otherwise; no device
        // identifier is read.
        if (appContext == null) {
            return "Unknown";
        }
        return "";
    }

    public static String getDeviceAndroidAdvertisingId() {
        return Platform.advertisingId;
    }

    public static String getGameVersion() {
        try {
            // versionName comes from this app's own PackageInfo; if the package lookup fails,
            // "Unknown" is returned.
            PackageInfo pInfo = SDLActivity.mSingleton.getPackageManager().getPackageInfo(SDLActivity.mSingleton.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    public static String getBuildVersion() {
        try {
            PackageInfo pInfo = SDLActivity.mSingleton.getPackageManager().getPackageInfo(SDLActivity.mSingleton.getPackageName(), 0);
            // The integer versionCode becomes a decimal string, so 42 gives "42".
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    public static String getBundleID() {
        return SDLActivity.mSingleton.getPackageName();
    }

    /**
     * Logs the call through Logger and does nothing for a null intent. Exceptions from
     * startActivity reach the caller, and showReviewPopup relies on that for its fallback.
     */
    public static void safedk_SDLActivity_startActivity_853e77f7eaa29a5c6dac6ff16954aa83(SDLActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/libsdl/app/SDLActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
