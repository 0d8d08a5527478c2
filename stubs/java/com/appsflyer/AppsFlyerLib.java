/*
 * Stand-in for the AppsFlyer SDK (the served SDK does not load here): events are written to the
 * Android log in order; the customer user id and the UID, made once, are kept per installation.
 * While it waits for a customer user id, the session is logged only once that id is set.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Random;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private boolean waitForCustomerUserId;
    private boolean sessionPending;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Every event is written to the Android log, whatever the level. */
    public void setLogLevel(AFLogger.LogLevel logLevel) {
    }

    public void waitForCustomerUserId(boolean wait) {
        this.waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        AppsFlyerProperties.getInstance().set("AppUserId", prefs(context).getString("AppUserId", null));
        return this;
    }

    public void start(Application application) {
        if (waitForCustomerUserId && AppsFlyerProperties.getInstance().getString("AppUserId") == null) {
            sessionPending = true;
            Log.i(TAG, "start: session held until a customer user id is set");
        } else {
            Log.i(TAG, "session " + getAppsFlyerUID(application));
        }
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        AppsFlyerProperties.getInstance().set("AppUserId", customerUserId);
        prefs(context).edit().putString("AppUserId", customerUserId).apply();
        Log.i(TAG, "customer user id " + customerUserId);
        if (sessionPending) {
            sessionPending = false;
            Log.i(TAG, "session " + getAppsFlyerUID(context));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + (eventValues != null ? " " + eventValues : ""));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }
}
