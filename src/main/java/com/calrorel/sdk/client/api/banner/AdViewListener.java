package com.calrorel.sdk.client.api.banner;

import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;

/**
 * Interface definition for a callback to be invoked with a banner ad lifecycle events.
 * Events include: ad loading results, link click, etc.
 */
public interface AdViewListener {
    /**
     * Called when the ad is loaded successfully.
     *
     * @param adId An id of the ad that was successfully requested
     */
    void onAdViewLoaded(String adId);

    /**
     * Called when an ad fails to load.
     *
     * @param adId An id of the ad that fails to load
     * @param errorCode The error code describing reason of the failure.
     */
    void onAdViewFailedToLoad(String adId, AErrorCode errorCode);

    /**
     * Called when an ad is clicked.
     *
     * @param adId An id of the ad clicked
     */
    void onAdViewClicked(String adId);

    /**
     * Called when an ad is expanded.
     *
     * @param adId An id of the ad expanded
     */
    void onAdViewExpanded(String adId);
}
