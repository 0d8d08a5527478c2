package com.calrorel.sdk.client.api.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.manager.advertisement.banner.BannerAdManager;

/**
 * Banner container view. Its ad format is always BANNER whatever the BannerType, which sets only
 * the width and height.
 */
public final class AdView extends FrameLayout {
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

    /**
     * Returns 0 if the banner type was set to null. The default BANNER type gives 320.
     */
    public final int getBannerWidth() {
        if (this.bannerType != null) {
            return this.bannerType.width;
        }
        return 0;
    }

    /**
     * Returns 0 if the banner type was set to null. The default BANNER type gives 50.
     */
    public final int getBannerHeight() {
        if (this.bannerType != null) {
            return this.bannerType.height;
        }
        return 0;
    }

    public final void setAdViewListener(AdViewListener adViewListener) {
        this.adManager.adViewListener = adViewListener;
    }
}
