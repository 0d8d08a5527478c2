/*
 * Forwards analytics events to Firebase Analytics behind the IAnalyticsManager interface.
 */
package com.meltetro.instantwar;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltetro.instantwar.interfaces.IAnalyticsManager;

import org.libsdl.app.SDLActivity;

public class FirebaseAnalyticsManager implements IAnalyticsManager {

    private FirebaseAnalytics _firebaseAnalytics;

    FirebaseAnalyticsManager(Context context) {
        this._firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logEvent(String eventName, Bundle eventParams) {
        // Each call looks up the instance for SDLActivity.mSingleton, not for the context given to
        // the constructor.
        FirebaseAnalytics.getInstance(SDLActivity.mSingleton).logEvent(eventName, eventParams);
    }
}
