/*
 * Adapts a Tappx interstitial to the CustomEventInterstitial contract. loadInterstitial validates
 * the app key, applies the stored GDPR consent to the Tappx privacy manager, creates the
 * interstitial, registers this object as its listener and loads it, using a request from the
 * targeting settings when the factory returns one. showInterstitial plays only a ready ad. The
 * TappxInterstitialListener callbacks are forwarded to the stored listener under the class's
 * simple name, or only logged once onInvalidate has cleared it.
 */
package com.galtalin.tappx.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.Tappx;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.tappx.internal.utils.TappxAdRequestFactory;

import java.util.Map;

public class CustomEventInterstitialTappx extends CustomEventInterstitial implements TappxInterstitialListener {

    private static final String logTag = CustomEventInterstitialTappx.class.getSimpleName();

    private TappxInterstitial tappxInterstitial;
    private CustomEventInterstitialListener listener;
    /**
     * The field is static and overwritten on every load, so all instances share the latest stored
     * value.
     */
    private static boolean GDPR_ACCEPTED_FLAG;

    @Override
    public void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras,
                                 Map<String, String> serverExtras, final XmAdSettings targetingParameters) {
        listener = customEventInterstitialListener;

        // Unlike the banner adapter, this one checks the key before applying consent, so a missing
        // or empty key fails with INVALID_DATA without touching the privacy manager.
        if (!(serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty())) {
            if (listener != null) {
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
            }
            return;
        }

        String tappxKey = serverExtras.get("aNAppId");


        GDPR_ACCEPTED_FLAG = SharedPrefUtil.getWasGDPRAcceptedStatus(context);

        Log.e(logTag, "GDPR_ACCEPTED_FLAG: " + GDPR_ACCEPTED_FLAG);

        if (GDPR_ACCEPTED_FLAG)
            Tappx.getPrivacyManager(context).grantPersonalInfoConsent();

        else
            Tappx.getPrivacyManager(context).denyPersonalInfoConsent();

        tappxInterstitial = new TappxInterstitial(context, tappxKey);

        final AdRequest adRequest = new TappxAdRequestFactory().createAdRequest(targetingParameters);

        // The listener must be set before loadAd so that the result arrives at
        // onInterstitialLoaded or onInterstitialLoadFailed.
        tappxInterstitial.setListener(this);

        if (adRequest == null) {
            tappxInterstitial.loadAd();

        } else {
            XMCELog.e(logTag, "Tappx : Interstitial Ads - isTesting =" + adRequest.isUseTestAds());
            tappxInterstitial.loadAd(adRequest);
        }
    }

    @Override
    public void showInterstitial() {
        // A missing or not yet ready interstitial is only logged, and the listener gets no failure
        // callback.
        if (tappxInterstitial != null && tappxInterstitial.isReady()) {
            tappxInterstitial.show();
        } else {
            XMCELog.e(logTag, "Tappx : Interstitial ads not ready");
        }
    }

    @Override
    public void onInvalidate() {
        if (tappxInterstitial != null) {
            tappxInterstitial.destroy();
        }
        // Once the listener is cleared, every later Tappx callback falls into the logging branch.
        listener = null;
    }

    @Override
    public void onInterstitialLoaded(TappxInterstitial interstitial) {
        XMCELog.d(logTag, "Tappx : Interstitial ad loaded");
        if (listener != null) {
            listener.onInterstitialLoaded(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialLoadFailed(TappxInterstitial interstitial, TappxAdError error) {
        XMCELog.e(logTag, "Tappx : Interstitial ad failed to load with error " + error);
        if (listener != null) {
            // Every Tappx error maps to NETWORK_NO_FILL, and the detail survives only in the log
            // above.
            listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        } else {
            XMCELog.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialShown(TappxInterstitial interstitial) {
        XMCELog.d(logTag, "Tappx : Interstitial ad shown");
        if (listener != null) {
            listener.onInterstitialShown(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialClicked(TappxInterstitial interstitial) {
        XMCELog.d(logTag, "Tappx : Interstitial ad clicked");
        if (listener != null) {
            listener.onInterstitialClicked(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialDismissed(TappxInterstitial interstitial) {
        XMCELog.d(logTag, "Tappx : Interstitial ad dismissed");
        if (listener != null) {
            listener.onInterstitialDismissed(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : listener is null");
        }
    }
}
