/*
 * Connects an external ad SDK's rewarded video to the host framework's CustomEventRewardedVideo
 * contract. load keeps the listener and context, starts the SDK with the stored publisher and app
 * ids, then creates an AdRewarded tied to the inner listener and starts loading it. The inner
 * listener turns SDK lifecycle events into framework calls: load and play failures get fixed error
 * categories, with the SDK code added to the source name, and completion turns the SDK reward into
 * an XmRewardItem. show presents the video only after the SDK reports it as loaded. onInvalidate
 * destroys the ad and clears the listener, and the destroy, pause and resume hooks do nothing.
 */
package com.galtalin.airadssdk.internal.customevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.client.api.rewarded.AdRewarded;
import com.calrorel.sdk.client.api.rewarded.RewardedAdListener;
import com.calrorel.sdk.model.dto.client.AReward;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.model.PublisherDetails;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

/**
 * Custom event used for Air-Ads ad networks.
 */
public final class CustomEventRewardedVideoAirAdsSdk extends CustomEventRewardedVideo {

    /**
     * Sent as the source name on most callbacks; on failures it is joined with the SDK error code.
     */
    private final String logTag = CustomEventRewardedVideoAirAdsSdk.class.getSimpleName();

    private CustomEventRewardedVideoListener rewardedListener;
    private AdRewarded adRewarded;
    /**
     * Kept from the most recent load call and used for initialization and for the SDK load.
     */
    private Context hostContext;

    /**
     * Callbacks read rewardedListener at the moment they run, so clearing it in onInvalidate mutes
     * every event after that.
     */
    private RewardedAdListener rewardedAdListener = new RewardedAdListener() {
        @Override
        public final void onAdRewardedVideoLoaded(String adId) {
            System.out.println("***AIR: onRwdVideoLoaded");
            Log.d(logTag, "onRwdVideoLoaded");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdLoaded(logTag);
            }
        }

        @Override
        public final void onAdRewardedVideoFailedToLoad(String adId, AErrorCode errorCode) {
            System.out.println("***AIR: onAdRewardedVideoFailedToLoad");
            Log.d(logTag, "onAdRewardedVideoFailedToLoad");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                // The source name carries the SDK code through string concatenation, giving for
                // example "CustomEventRewardedVideoAirAdsSdk::" followed by the code's text, while
                // the category is always NETWORK_NO_FILL.
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdFailedToLoad(logTag + "::" + errorCode, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onAdRewardedVideoOpened(String adId) {
            System.out.println("***AIR: onRwdVideoOpened");
            Log.d(logTag, "onRwdVideoOpened");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdOpened(logTag);
            }
        }

        @Override
        public final void onAdRewardedVideoStartedPlaying(String adId) {
            System.out.println("***AIR: onRwdVideoStartedPlaying");
            Log.d(logTag, "onRwdVideoStartedPlaying");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdStartedPlaying(logTag);
            }
        }

        public final void onAdRewardedVideoFailedToPlay(String adId, AErrorCode errorCode) {
            System.out.println("***AIR: onRwdVideoFailedToPlay");
            Log.d(logTag, "onRwdVideoFailedToPlay");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                // Playback failures follow the same tag::code pattern but use the
                // NETWORK_FAILED_TO_PLAY category.
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdFailedToPlay(logTag + "::" + errorCode, XmErrorCode.NETWORK_FAILED_TO_PLAY);
            }
        }

        @Override
        public final void onAdRewardedVideoClicked(String adId) {
            System.out.println("***AIR: onRwdVideoClicked");
            Log.d(logTag, "onRwdVideoClicked");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdClicked(logTag);
            }
        }

        @Override
        public final void onAdRewardedVideoComplete(String adId, AReward reward) {
            System.out.println("***AIR: onRwdVideoComplete");
            Log.d(logTag, "onRwdVideoComplete");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                // The SDK reward's type and amount are copied into the framework's reward object,
                // and the reward is read only while a listener is attached.
                XmRewardItem rewardItem = new XmRewardItem(reward.type, reward.amount);
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdComplete(logTag, rewardItem);
            }
        }

        @Override
        public final void onAdRewardedVideoClosed(String adId) {
            System.out.println("***AIR: onRwdVideoClosed");
            Log.d(logTag, "onRwdVideoClosed");
            if (CustomEventRewardedVideoAirAdsSdk.this.rewardedListener != null) {
                CustomEventRewardedVideoAirAdsSdk.this.rewardedListener.onRwdVideoAdClosed(logTag);
            }
        }
    };

    @Override
    public final void load(Context context, CustomEventRewardedVideoListener rewardedListener,
                        Map<String, Object> objectParams, Map<String, String> stringParams, XmAdSettings xmAdSettings) {
        System.out.println("***AIR: load");
        this.rewardedListener = rewardedListener;
        this.hostContext = context;

        // The details are used directly, so publisher information must be saved before any
        // rewarded load.
        PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(hostContext);
        // The SDK is initialized on each load with the application context, whatever kind of
        // context the caller passed in.
        AirAds.initialize((Application) hostContext.getApplicationContext(), publisherDetails.getPublisherId(), publisherDetails.getAppId());
        adRewarded = new AdRewarded();
        // The listener must be set before load, or the load result would never reach the
        // framework.
        adRewarded.setAdRewardedListener(this.rewardedAdListener);
        adRewarded.load(this.hostContext);
    }

    @Override
    public final void show() {
        // adRewarded is created only in load, so show needs an earlier load call and presents only
        // when the SDK reports the ad as ready.
        if (adRewarded.isLoaded()) {
            adRewarded.present();
            System.out.println("*** AIR: show runned");
        } else {
            Log.d(logTag, "show failed. ad is not loaded");
            System.out.println("*** AIR: show failed");
        }
    }

    @Override
    public final void onInvalidate() {
        // adRewarded is null if invalidation happens before load has ever run.
        if (adRewarded != null) {
            adRewarded.destroy();
        }
        rewardedListener = null;
    }

    /**
     * Left empty: all release work happens in onInvalidate.
     */
    @Override
    public final void destroy(Context context) {

    }

    /**
     * Nothing is paused here; the SDK ad is left to run on its own.
     */
    @Override
    public final void pause(Context context) {
    }

    @Override
    public final void resume(Context context) {
    }
}
