package com.galtalin.base.ads.internal.video;

import android.content.Context;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

/**
 * Abstract class for implementing a custom event for video ads.
 */
public abstract class CustomEventVideo {
    /**
     * Load a video ad from a third-party ad network. Implementations report the status of the ad
     * through the {@link com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener} methods.
     *
     * @param context      The Context to load the ad with.
     * @param listener     The listener to notify as the status of the third-party ad changes.
     * @param localExtras  A {@link Map} of extra objects passed into the adapter.
     * @param serverExtras A {@link Map} of extra parameters passed into the adapter.
     * @param adSettings   The ad settings for this request.
     */
    @ProguardTarget
    public abstract void load(Context context, CustomEventVideoListener listener,
                                 Map<String, Object> localExtras,
            Map<String, String> serverExtras, XmAdSettings adSettings);

    /**
     * Show the video ad from a third-party ad network. Implementations report the status of the ad
     * through the {@link com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener}
     * methods.
     */
    @ProguardTarget
    public abstract void show();

    /**
     * This hook, like the lifecycle hooks below, has no default body, so every subclass must
     * implement each one.
     */
    @ProguardTarget
    public abstract void onInvalidate();

    /**
     * The pause, destroy and resume hooks are handed a Context on each call instead of relying on
     * the one given to load.
     */
    @ProguardTarget public abstract void pause(Context context);

    @ProguardTarget public abstract void destroy(Context context);

    @ProguardTarget public abstract void resume(Context context);

    /**
     * A listener for the various video ad events.
     */
    @ProguardTarget
    public interface CustomEventVideoListener {
        /**
         * Invoked by the implementation of {@code CustomEventVideo} once the
         * video ad has successfully loaded.
         *
         * @param adUnitId String: The id of adUnit
         */
        void onVideoAdLoaded(String adUnitId);

        /**
         * Invoked by the implementation of {@code CustomEventVideo} once the
         * video ad failed to load.
         *
         * @param adUnitId String: The id of adUnit
         * @param errorCode The error code indicating the failure.
         */
        void onVideoAdFailedToLoad(String adUnitId, XmErrorCode errorCode);

        /**
         * Invoked when the app leaves to the background as a result of the ad.
         *
         * @param adUnitId String: The id of adUnit
         */
        void onVideoAdLeftApplication(String adUnitId);

        /**
         * Every callback carries the adUnitId it refers to, so one listener can tell apart events
         * from several ad units.
         */
        void onVideoAdStartedPlaying(String adUnitId);

        /**
         * A failure to play is reported separately from a failure to load, and it also carries an
         * XmErrorCode.
         */
        void onVideoAdFailedToPlay(String adUnitId, XmErrorCode errorCode);

        /**
         * A click is reported on its own, apart from the open, leave-application and close events.
         */
        void onVideoAdClicked(String adUnitId);

        void onVideoAdComplete(String adUnitId);

        void onVideoAdOpened(String adUnitId);

        void onVideoAdClosed(String adUnitId);

        void onVideoAdExpiring(String adUnitId);
    }
}
