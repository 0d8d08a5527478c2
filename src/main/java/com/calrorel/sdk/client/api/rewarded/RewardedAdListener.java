package com.calrorel.sdk.client.api.rewarded;

import com.calrorel.sdk.model.dto.client.AReward;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;

/**
 * Interface definition for a callback to be invoked with a rewarded video lifecycle
 * events. Events include: ad loading results, user premises related, etc.
 */
public interface RewardedAdListener {
    /**
     * Called when the ad is loaded successfully.
     *
     * @param adId An id of the ad that was successfully requested
     */
    void onAdRewardedVideoLoaded(String adId);

    /**
     * Called when an ad fails to load.
     *
     * @param adId An id of the ad that fails to load
     * @param errorCode The error code describing reason of the failure.
     */
    void onAdRewardedVideoFailedToLoad(String adId, AErrorCode errorCode);

    /**
     * Called when an ad is clicked.
     *
     * @param adId An id of the ad rewarded video clicked
     */
    void onAdRewardedVideoClicked(String adId);

    /**
     * Called when the rewarded video starts playing.
     *
     * @param adId An id of the ad rewarded video started playing
     */
    void onAdRewardedVideoStartedPlaying(String adId);

    /**
     * Called when a video reward has been earned.
     *
     * @param adId An id of the ad rewarded video that is earned
     * @param reward Holds the user reward (the amount and type of reward).
     */
    void onAdRewardedVideoComplete(String adId, AReward reward);

    /**
     * Called when a rewarded video is closed.
     *
     * @param adId An id of the rewarded video that is closed
     */
    void onAdRewardedVideoClosed(String adId);

    /**
     * Called when a rewarded video is opened.
     *
     * @param adId An id of the rewarded video that is opened
     */
    void onAdRewardedVideoOpened(String adId);
}
