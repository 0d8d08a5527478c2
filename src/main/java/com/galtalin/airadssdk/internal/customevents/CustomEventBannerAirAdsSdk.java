/*
 * Connects an external ad SDK's banner to the host framework's CustomEventBanner contract.
 * loadBanner stores the caller's listener, starts the SDK with the publisher and app ids read from
 * shared preferences, then builds a banner AdView tied to the inner listener and begins loading.
 * The inner listener passes each SDK event on to the stored framework listener and reports every
 * load failure as NO_FILL. onInvalidate destroys the view and clears the listener, so any SDK
 * callbacks that arrive later are dropped by the null checks.
 */
package com.galtalin.airadssdk.internal.customevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.client.api.banner.AdView;
import com.calrorel.sdk.client.api.banner.AdViewListener;
import com.calrorel.sdk.client.api.banner.BannerType;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.common.model.PublisherDetails;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

/**
 * Custom event used for Air-Ads ad networks.
 */
public final class CustomEventBannerAirAdsSdk extends CustomEventBanner {

    /**
     * Also passed as the source name in every framework callback, so events can be traced back to
     * this adapter.
     */
    private final String logTag = CustomEventBannerAirAdsSdk.class.getSimpleName();

    private Context hostContext;
    private CustomEventBanner.CustomEventBannerListener bannerListener;
    /**
     * Created anew on each loadBanner call, and read by the loaded callback and by onInvalidate.
     */
    private AdView adView;
    private Map<String, Object> objectParams;
    private Map<String, String> stringParams;

    /**
     * Each callback reads the outer fields at the moment it runs, so once onInvalidate clears
     * bannerListener, every later event is ignored.
     */
    private AdViewListener adViewListener = new AdViewListener() {
        @Override
        public final void onAdViewLoaded(String adId) {
            System.out.println("***AIR: onAdViewLoaded");
            Log.d(logTag, "onAdViewLoaded");
            if (CustomEventBannerAirAdsSdk.this.bannerListener != null) {
                // The framework gets the view before present() is called on it, and present() runs
                // only while a listener is still attached.
                CustomEventBannerAirAdsSdk.this.bannerListener.onBannerLoaded(logTag, CustomEventBannerAirAdsSdk.this.adView);
                CustomEventBannerAirAdsSdk.this.adView.present();
            }
        }

        @Override
        public final void onAdViewFailedToLoad(String adId, AErrorCode errorCode) {
            System.out.println("***AIR: onAdViewFailedToLoad");
            Log.d(logTag, "onAdViewFailedToLoad");
            if (CustomEventBannerAirAdsSdk.this.bannerListener != null) {
                // The SDK's errorCode is dropped: any failure is reported with the single category
                // NO_FILL.
                CustomEventBannerAirAdsSdk.this.bannerListener.onBannerFailedToLoad(logTag, XmErrorCode.NO_FILL);
            }
        }

        @Override
        public final void onAdViewClicked(String adId) {
            System.out.println("***AIR: onAdViewClicked");
            Log.d(logTag, "onAdViewClicked");
            if (CustomEventBannerAirAdsSdk.this.bannerListener != null){
                CustomEventBannerAirAdsSdk.this.bannerListener.onBannerClicked(logTag);
            }
        }

        @Override
        public final void onAdViewExpanded(String adId) {
            System.out.println("***AIR: onAdViewExpanded");
            Log.d(logTag, "onAdViewExpanded");
            if (CustomEventBannerAirAdsSdk.this.bannerListener != null){
                CustomEventBannerAirAdsSdk.this.bannerListener.onBannerExpanded(logTag);
            }
        }

        public final void onAdViewCollapsed(String adId) {
            System.out.println("***AIR: onAdViewCollapsed");
            Log.d(logTag, "onAdViewCollapsed");
            if (CustomEventBannerAirAdsSdk.this.bannerListener != null){
                CustomEventBannerAirAdsSdk.this.bannerListener.onBannerCollapsed(logTag);
            }
        }
    };

    @Override
    public final void loadBanner(Context context, CustomEventBannerListener bannerListener,
                              Map<String, Object> objectParams, Map<String, String> stringParams, XmAdSettings xmAdSettings) {
        this.hostContext = context;
        this.bannerListener = bannerListener;
        this.objectParams = objectParams;
        this.stringParams = stringParams;

        // The returned details are used directly, so publisher details must already be saved
        // before a banner is loaded.
        PublisherDetails publisherDetails = SharedPrefUtil.getPublisherDetails(context);
        // The SDK is initialized again on every load, always with the application context rather
        // than the caller's context.
        AirAds.initialize((Application) context.getApplicationContext(), publisherDetails.getPublisherId(), publisherDetails.getAppId());
        adView = new AdView(context);
        adView.setBannerType(BannerType.BANNER);
        // The listener is attached before load so that the result of this load reaches the
        // adapter.
        adView.setAdViewListener(adViewListener);
        adView.load(this.hostContext);
    }

    @Override
    public final void onInvalidate() {
        XMCELog.d(logTag, "onInvalidate");
        // adView is still null if onInvalidate runs before any loadBanner call.
        if (adView != null) {
            adView.destroy();
        }
        bannerListener = null;
    }


}
