/*
 * Keeps the InstantWar activity so the token request is bound to its lifecycle. Both methods only
 * log what they get: the token, or each key and value of a notification's extras.
 */
package com.meltetro.instantwar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.meltetro.instantwar.interfaces.IPushNotificationsManager;

/**
 * Push notifications through Firebase Messaging: registration asks for this device's token, and a
 * tapped notification's data arrives as the extras of the activity's new intent.
 */
public class FirebasePushNotifications implements IPushNotificationsManager {
    private static final String TAG = "FirebasePush";

    private InstantWar _activity;

    FirebasePushNotifications(InstantWar activity) {
        _activity = activity;
    }

    @Override
    public void requestRegistration() {
        // Passing _activity first scopes the listener to that activity. Play Services removes the
        // listener when the activity stops, instead of calling it later.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(_activity, task -> {
            // A failed task has no result to read, so the method logs the exception and returns
            // before getResult.
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching the registration token failed", task.getException());
                return;
            }
            Log.d(TAG, "Registration token: " + task.getResult());
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle data = intent.getExtras();
        // An intent with no extras carries no notification data, so there is nothing to log.
        if (data == null) {
            return;
        }
        for (String key : data.keySet()) {
            Log.d(TAG, "Notification data: " + key + " = " + data.get(key));
        }
    }
}
