/*
 * Requests and presents a rewarded video through a RewardedAdManager made in the instance
 * initializer. load applies the same in-flight and network guards as the banner. It then records
 * the weak context, marks the manager loading and passes it, with its dtoListener and the fixed
 * REWARDED format, to AirAds.requestAd. isLoaded and present both rest on the manager's
 * availability flag, which destroy resets.
 */
package com.calrorel.sdk.client.api.rewarded;

import android.content.Context;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.manager.advertisement.rewarded.RewardedAdManager;
import com.calrorel.sdk.model.util.common.DataCollectionUtil;

import java.lang.ref.WeakReference;

public final class AdRewarded {
    public final Object mLock = new Object();
    public RewardedAdManager adManager;

    {
        this.adManager = new RewardedAdManager();
    }

    public final void setAdRewardedListener(RewardedAdListener rewardedAdListener) {
        this.adManager.rewardedAdListener = rewardedAdListener;
    }

    /**
     * Requests a rewarded video, as AdFullscreen.loadAd requests a fullscreen ad.
     */
    public final void load(Context context) {
        RewardedAdManager adManager = this.adManager;
        WeakReference<Context> weakReference = new WeakReference<>(context);
        // A call made while the flag is still set is only logged and sends no second request.
        if (adManager.isLoading) {
            System.out.println("*** AIR: ad request already performed");
        } else if (!DataCollectionUtil.isNetworkAvailable(weakReference.get())) {
            adManager.onFailed("Internet not available. Ad failed to load.", AErrorCode.NO_CONNECTION);
        } else {
            // Unlike the banner path, no format or view is stored on the manager; the format goes
            // straight into the request.
            adManager.context = weakReference;
            adManager.isLoading = Boolean.TRUE;
            AirAds.requestAd(adManager, adManager.dtoListener, AdFormat.REWARDED, weakReference);
        }
    }

    public final boolean isLoaded() {
        return this.adManager.isAdAvailable;
    }

    public final void present() {
        RewardedAdManager adManager = this.adManager;
        // The availability check guards the commandListener call, which destroy leaves null.
        if (adManager.isAdAvailable) {
            adManager.commandListener.presentAdvertisement(adManager.context);
        }
    }

    /**
     * Clears listeners, context and state under mLock, after which isLoaded returns false.
     */
    public final void destroy() {
        synchronized (this.mLock) {
            if (this.adManager != null) {
                try {
                    RewardedAdManager adManager = this.adManager;
                    // The held response is cleared before the listener itself is dropped.
                    if (adManager.dtoListener != null) {
                        adManager.dtoListener.responseDto = null;
                        adManager.dtoListener = null;
                    }
                    adManager.rewardedAdListener = null;
                    adManager.context = null;
                    adManager.commandListener = null;
                    adManager.isAdAvailable = Boolean.FALSE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
