/*
 * Connects an external ad SDK's fullscreen interstitial to the host framework's
 * CustomEventInterstitial contract. loadInterstitial saves the listener, starts the SDK with the
 * publisher and app ids stored in shared preferences, and creates an interstitial-type
 * AdFullscreen tied to the inner listener before loading it. showInterstitial later presents the
 * ad only if the SDK reports it as loaded, so loadInterstitial has to run first. SDK events go to
 * the framework listener, and once onInvalidate has cleared it they are only logged as errors.
 */
package com.galtalin.airadssdk.internal.customevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.client.api.fullscreen.AdFullscreen;
import com.calrorel.sdk.client.api.fullscreen.FullscreenAdListener;
import com.calrorel.sdk.domain.enumeration.ContentType;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.model.PublisherDetails;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

/**
 * Custom event used for Air-Ads ad networks.
 */
public final class CustomEventInterstitialAirAdsSdk extends CustomEventInterstitial {

    /**
     * Used both for logcat and as the source name in every framework callback.
     */
    private final String logTag = CustomEventInterstitialAirAdsSdk.class.getSimpleName();

    private CustomEventInterstitialListener interstitialListener;
    private AdFullscreen adFullscreen;

    /**
     * Each callback checks the listener before using it, so events that come after onInvalidate
     * are logged rather than passed on.
     */
    private FullscreenAdListener fullscreenListener = new FullscreenAdListener() {
        @Override
        public final void onFullScreenAdLoaded(String adId) {
            Log.d(logTag, "onFullScreenAdLoaded: ");
            if (interstitialListener != null) {
                interstitialListener.onInterstitialLoaded(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onFullScreenAdFailedToLoad(String adId, AErrorCode errorCode) {
            Log.d(logTag, "onFullScreenAdFailedToLoad: ");
            if (interstitialListener != null) {
                // Any SDK errorCode is reported as NETWORK_NO_FILL and its detail is lost.
                interstitialListener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onFullScreenAdShown(String adId) {
            Log.d(logTag, "onFullScreenAdShown: ");
            if (interstitialListener != null) {
                interstitialListener.onInterstitialShown(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onFullScreenAdDismissed(String adId) {
            Log.d(logTag, "onFullScreenAdDismissed: ");
            if (interstitialListener != null) {
                interstitialListener.onInterstitialDismissed(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onFullScreenAdClicked(String adId) {
            Log.d(logTag, "onFullScreenAdClicked: ");
            if (interstitialListener != null) {
                interstitialListener.onInterstitialClicked(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }
    };

    @Override
    public final void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener,
                                    Map<String, Object> objectParams, Map<String, String> stringParams, XmAdSettings xmAdSettings) {
        this.interstitialListener = interstitialListener;

        // The details are used without a check, so publisher and app ids must already be stored.
        PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(context);
        // Initialization runs on every load, with the application context obtained from the
        // caller's context.
        AirAds.initialize((Application) context.getApplicationContext(), publisherDetails.getPublisherId(), publisherDetails.getAppId());

        adFullscreen = new AdFullscreen(ContentType.INTERSTITIAL);
        // The listener is attached before loadAd so the load result reaches this adapter.
        adFullscreen.setAdFullscreenListener(fullscreenListener);
        adFullscreen.loadAd(context);
    }

    @Override
    public final void showInterstitial() {
        // adFullscreen is created only in loadInterstitial, so this method depends on a load
        // having been started earlier.
        if (adFullscreen.isLoaded()) {
            adFullscreen.showAd();
        } else {
            Log.d(logTag, "show failed. ad is not loaded");
        }
    }

    @Override
    public final void onInvalidate() {
        // adFullscreen is still null when the adapter is invalidated before any load.
        if (adFullscreen != null) {
            adFullscreen.destroy();
        }
        interstitialListener = null;
    }
}
