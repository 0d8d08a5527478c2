/*
 * Adapts a fullscreen video ad from the AirAds client library to the CustomEventVideo contract.
 * `load` stores the caller's listener, initializes AirAds with the publisher and app ids kept in
 * shared preferences, creates a video AdFullscreen and starts loading it. The library then reports
 * through `fullscreenAdListener`, which turns each event into the matching
 * CustomEventVideoListener call. `show` plays the ad only once it reports loaded, and
 * `onInvalidate` destroys the ad and drops the listener, after which callbacks are only logged.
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
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public class CustomEventVideoAirAdsSdk extends CustomEventVideo {

    private final String logTag = CustomEventVideoAirAdsSdk.class.getSimpleName();

    /**
     * Set by `load` and cleared by `onInvalidate`. Every callback null-checks it, so events that
     * arrive after invalidation are logged instead of delivered.
     */
    private CustomEventVideoListener listener;

    /**
     * A new instance is made on each `load`. `show` dereferences it without a null check, so
     * `load` must run first.
     */
    private AdFullscreen adFullscreen;

    @Override
    public void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        this.listener = listener;

        PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(context);
        // Initialization runs on every `load` call, using the application context cast to
        // Application.
        AirAds.initialize((Application) context.getApplicationContext(), publisherDetails.getPublisherId(), publisherDetails.getAppId());
        adFullscreen = new AdFullscreen(ContentType.VIDEO);
        // The listener is attached before `loadAd`, so the load result has somewhere to go.
        adFullscreen.setAdFullscreenListener(fullscreenAdListener);
        adFullscreen.loadAd(context);
    }

    @Override
    public void show() {

        // If the ad is not loaded yet, the caller gets no callback; the failed show is only
        // logged.
        if(adFullscreen.isLoaded()){
            adFullscreen.showAd();
        } else {
            Log.d(logTag, "show failed. ad is not loaded");
        }
    }

    @Override
    public void destroy(Context context) {

    }

    @Override
    public void onInvalidate() {
        if(adFullscreen != null){
            adFullscreen.destroy();
        }
        listener = null;
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void resume(Context context) {
    }

    /**
     * Field initializer; it reads `listener` at callback time rather than capturing it, so
     * invalidation takes effect immediately.
     */
    private FullscreenAdListener fullscreenAdListener = new FullscreenAdListener() {
        @Override
        public void onFullScreenAdLoaded(String adId) {
            Log.d(logTag, "onFullScreenAdLoaded: ");

            if (listener != null) {
                listener.onVideoAdLoaded(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public void onFullScreenAdFailedToLoad(String adId, AErrorCode errorCode) {
            Log.d(logTag, "onFullScreenAdFailedToLoad: ");

            if (listener != null) {
                // Whatever AErrorCode the library supplies, the caller always receives
                // NETWORK_NO_FILL.
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public void onFullScreenAdShown(String adId) {
            Log.d(logTag, "onFullScreenAdShown: ");

            if (listener != null) {
                // One shown event produces two calls, opened then started playing, in that order.
                listener.onVideoAdOpened(logTag);
                listener.onVideoAdStartedPlaying(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public void onFullScreenAdDismissed(String adId) {
            Log.d(logTag, "onFullScreenAdDismissed: ");

            if (listener != null) {
                listener.onVideoAdClosed(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }

        @Override
        public void onFullScreenAdClicked(String adId) {
            Log.d(logTag, "onFullScreenAdClicked: ");

            if (listener != null) {
                listener.onVideoAdClicked(logTag);
            } else {
                Log.e(logTag, "Video Ad listener is null");
            }
        }
    };
}
