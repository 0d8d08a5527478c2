package com.calrorel.sdk.client.api.fullscreen;

import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;

/**
 * Interface definition for a callback to be invoked with a fullscreen ad lifecycle events.
 */
public interface FullscreenAdListener {

    void onFullScreenAdLoaded(String adId);

    void onFullScreenAdFailedToLoad(String adId, AErrorCode errorCode);

    void onFullScreenAdShown(String adId);

    void onFullScreenAdDismissed(String adId);

    void onFullScreenAdClicked(String adId);
}
