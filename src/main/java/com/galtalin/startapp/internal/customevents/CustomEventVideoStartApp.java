/*
 * Adapts the StartApp SDK's video ad to the CustomEventVideo contract. load reads the app id from
 * the server extras, passes the stored GDPR consent to the SDK, and requests a video ad with this
 * object registered as load, display and video listener. SDK callbacks are then relayed to the
 * CustomEventVideoListener under the class's simple name, and show plays only an ad that has
 * finished loading. The GDPR flags are static, so every load overwrites the values seen by all
 * instances.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.startapp.internal.utils.StartAppAdPreferencesFactory;

import java.util.Map;

/**
 * Custom Event video for starapp ad network
 */

public final class CustomEventVideoStartApp extends CustomEventVideo implements VideoListener, AdDisplayListener, AdEventListener {

    private final String logTag = CustomEventVideoStartApp.class.getSimpleName();
    private CustomEventVideoListener mListener;
    private StartAppAd mStartAppAd;
    private static boolean IS_GDPR_APPLICABLE;
    private Context mContext;
    private String mApplicationId;
    private static boolean GDPR_ACCEPTED_FLAG;

    @Override
    @ProguardTarget
    public final void load(final Context context, final CustomEventVideoListener customEventVideoListener, final Map<String, Object> localExtras,
                           final Map<String, String> serverExtras, final XmAdSettings targetingParameters) {
        mContext = context;
        mListener = customEventVideoListener;
        // Without an "aNAppId" entry nothing reaches the SDK, and the failure is reported as
        // NETWORK_NO_FILL rather than as invalid data.
        if (serverExtras.containsKey("aNAppId")) {

            mApplicationId = serverExtras.get("aNAppId");


            //For GDPR

            IS_GDPR_APPLICABLE = SharedPrefUtil.getGDPRCountryStatus(mContext);

            // Init below casts context to Activity, so loading with any other Context throws
            // ClassCastException before any listener call.
            GDPR_ACCEPTED_FLAG = SharedPrefUtil.getWasGDPRAcceptedStatus(mContext);

            //initializing the StartAppSDK.
            StartAppSDK.init((Activity) context, mApplicationId, false);
            // Consent is recorded with the current time and the stored accepted status.
            StartAppSDK.setUserConsent(context,
                    "EULA", System.currentTimeMillis(), GDPR_ACCEPTED_FLAG
            );

            // The video listener is attached before loadAd so that onVideoCompleted can reach this
            // adapter.
            StartAppAd.disableSplash();
            mStartAppAd = new StartAppAd(context);
            mStartAppAd.setVideoListener(this);
            // Passing this as the AdEventListener routes the result to onReceiveAd or
            // onFailedToReceiveAd, and the targeting settings become StartApp preferences for the
            // VIDEO type.
            mStartAppAd.loadAd(StartAppAd.AdMode.VIDEO, new StartAppAdPreferencesFactory().createAdPreferences(targetingParameters, Ad.AdType.VIDEO),this);

        } else {
            if (mListener != null) {
                mListener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

    }

    @Override
    public final void show() {
        // If no ad is ready, only a debug log is written and the listener hears nothing. Passing
        // this to showAd registers the display callbacks below.
        if (mStartAppAd != null && mStartAppAd.isReady()) {
            mStartAppAd.showAd(this);
        } else {
            Log.d(logTag, "Tried to show a StartApp video ad before it finished loading. Please try again.");
        }

    }

    @Override
    public final void pause(final Context context) {
        // Callers must not forward pause or resume to this adapter, because both always throw.
        throw new UnsupportedOperationException("StartApp video ad does not provide pause method.");
    }

    @Override
    public final void resume(final Context context) {
        throw new UnsupportedOperationException("StartApp video ad does not provide resume method.");
    }

    @Override
    public final void destroy(final Context context) {


        // Only the ad reference is dropped. Unlike onInvalidate, the video listener and mListener
        // stay set.
        if (mStartAppAd != null) {
            mStartAppAd = null;
        }
    }

    @Override
    public final void onInvalidate() {
        if (mStartAppAd != null) {

            // Detaching the video listener and clearing mListener turn any later callback into a
            // no-op through the null checks.
            mStartAppAd.setVideoListener(null);
            mStartAppAd = null;

        }
        mListener = null;
    }

    @Override
    public final void onReceiveAd(final Ad ad) {
        Log.d(logTag, "onReceiveAd()");
        if (mListener != null) {
            mListener.onVideoAdLoaded(logTag);
        }

    }


    @Override
    public final void onFailedToReceiveAd(final Ad ad) {
        Log.e(logTag, "onFailedToReceiveAd()");
        // With the ad cleared, a later show() logs instead of playing.
        mStartAppAd = null;
        if (mListener != null) {
            mListener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void adHidden(final Ad ad) {
        Log.d(logTag, "StartApp video ad hidden.");
        if (mListener != null) {
            mListener.onVideoAdClosed(logTag);
        }
    }


    @Override
    public final void adDisplayed(final Ad ad) {
        Log.d(logTag, "StartApp video ad displayed.");
        if (mListener != null) {
            mListener.onVideoAdOpened(logTag);
        }
    }

    @Override
    public final void adClicked(final Ad ad) {
        Log.d(logTag, "StartApp video ad clicked.");
        if (mListener != null) {
            mListener.onVideoAdClicked(logTag);
        }
    }

    @Override
    public final void adNotDisplayed(final Ad ad) {
        Log.d(logTag, "StartApp video ad failed to display.");
        // A display failure is reported as failed-to-play, always with NETWORK_NO_FILL.
        if (mListener != null) {
            mListener.onVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void onVideoCompleted() {
        Log.d(logTag, "StartApp video ad completed successfully.");
        if (mListener != null) {
            mListener.onVideoAdComplete(logTag);
        }
    }
}
