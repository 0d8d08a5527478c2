/*
 * Hosts a banner inside a FrameLayout and drives the BannerAdManager it owns. load checks for a
 * request already in flight and for network access, then gives the manager this view, a weak
 * context and the BANNER format before passing it to AirAds.requestAd. present shows the ad only
 * once the manager reports one available. destroy, guarded by mLock, drops the manager's listeners
 * and context and removes child views, so present does nothing afterwards.
 */
package com.calrorel.sdk.client.api.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.manager.advertisement.banner.BannerAdManager;
import com.calrorel.sdk.model.util.common.DataCollectionUtil;

import java.lang.ref.WeakReference;

public final class AdView extends FrameLayout {
    /**
     * Defaults to BANNER, so a view whose type was never set reports 320 by 50; setting null makes
     * both size getters return 0.
     */
    private BannerType bannerType = BannerType.BANNER;
    public final Object mLock = new Object();
    public BannerAdManager adManager = new BannerAdManager();

    public AdView(Context context) {
        super(context, null, 0);
    }

    public final AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    public final void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public final int getBannerWidth() {
        if (this.bannerType != null) {
            return this.bannerType.width;
        }
        return 0;
    }

    public final int getBannerHeight() {
        if (this.bannerType != null) {
            return this.bannerType.height;
        }
        return 0;
    }

    public final void setAdViewListener(AdViewListener adViewListener) {
        this.adManager.adViewListener = adViewListener;
    }

    /**
     * Requests a banner, as AdFullscreen.loadAd requests a fullscreen ad; the page is shown in this
     * view once present() is called.
     */
    public final void load(Context context) {
        BannerAdManager adManager = this.adManager;
        WeakReference<Context> weakReference = new WeakReference<>(context);
        // A second load while the first is still loading is only logged, and the manager is left
        // untouched.
        if (adManager.isLoading) {
            System.out.println("*** AIR: ad request already performed");
        } else if (!DataCollectionUtil.isNetworkAvailable(weakReference.get())) {
            adManager.onFailed("Internet not available. Ad failed to load.", AErrorCode.NO_CONNECTION);
        } else {
            // The manager gets its format, view and context, and is marked loading, before the
            // request is made.
            adManager.adFormat = getAdFormat();
            adManager.view = this;
            adManager.context = weakReference;
            adManager.isLoading = Boolean.TRUE;
            AirAds.requestAd(adManager, adManager.dtoListener, adManager.adFormat, weakReference);
        }
    }

    public final void present() {
        BannerAdManager adManager = this.adManager;
        // Without an available ad nothing happens, which also keeps present from reaching the
        // commandListener that destroy sets to null.
        if (adManager.isAdAvailable) {
            adManager.commandListener.presentAdvertisement(adManager.context);
        }
    }

    /**
     * Clears listeners, context, state and the shown page under mLock.
     */
    public final void destroy() {
        synchronized (this.mLock) {
            if (this.adManager != null) {
                try {
                    BannerAdManager adManager = this.adManager;
                    if (adManager.dtoListener != null) {
                        adManager.dtoListener.responseDto = null;
                        adManager.dtoListener = null;
                    }
                    adManager.adViewListener = null;
                    adManager.context = null;
                    adManager.commandListener = null;
                    adManager.isAdAvailable = Boolean.FALSE;
                    adManager.adFormat = null;
                    adManager.view = null;
                    removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
