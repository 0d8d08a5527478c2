/*
 * Contract for a rewarded-video ad manager, with lifecycle hooks that take saved state and show
 * calls that carry a caller-supplied long value.
 */
package com.meltetro.instantwar.interfaces;

import android.os.Bundle;

public interface IAdManager {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    boolean isRewardVideoReady();

    void loadRewardVideoAd();

    void showRewardVideo(long adManagerInstance);

    void showRewardVideoForPlacement(String placement, long adManagerInstance);
}
