package com.calrorel.sdk.client.api.rewarded;

import com.calrorel.sdk.model.manager.advertisement.rewarded.RewardedAdManager;

public final class AdRewarded {
    public final Object mLock = new Object();
    public RewardedAdManager adManager;

    {
        this.adManager = new RewardedAdManager();
    }
}
