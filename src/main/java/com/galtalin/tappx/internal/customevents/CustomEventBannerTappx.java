/*
 * Adapts a Tappx banner to the CustomEventBanner contract. loadBanner first applies the stored
 * GDPR consent to the Tappx privacy manager. It then checks the app key, maps the requested size
 * to a Tappx size, and loads with auto refresh off, using a request from the targeting settings
 * when the factory returns one. Tappx reports back through the TappxBannerListener methods, and
 * each is forwarded to the stored listener under the class's simple name, or only logged once
 * onInvalidate has cleared that listener.
 */
package com.galtalin.tappx.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.Tappx;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.tappx.internal.utils.TappxAdRequestFactory;

import java.util.Map;

public class CustomEventBannerTappx extends CustomEventBanner implements TappxBannerListener {

    private final static String logTag = CustomEventBannerTappx.class.getSimpleName();

    private TappxBanner tappxBanner;
    private CustomEventBannerListener customEventBannerListener;

    /**
     * The field is static, so each load overwrites the value shared by all instances.
     */
    private static boolean GDPR_ACCEPTED_FLAG;

    @Override
    public void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
                           Map<String, String> serverExtras, final XmAdSettings targetingParameters) {

        this.customEventBannerListener = customEventBannerListener;


        GDPR_ACCEPTED_FLAG = SharedPrefUtil.getWasGDPRAcceptedStatus(context);

        Log.e(logTag, "GDPR_ACCEPTED_FLAG: " + GDPR_ACCEPTED_FLAG);

        // Consent is applied before the key check, so even a load that fails for a missing key
        // still updates the Tappx privacy setting.
        if (GDPR_ACCEPTED_FLAG)
            Tappx.getPrivacyManager(context).grantPersonalInfoConsent();

        else
            Tappx.getPrivacyManager(context).denyPersonalInfoConsent();


        // The key must be present and non-empty. Otherwise the load fails with INVALID_DATA and no
        // banner is created.
        if (!(serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty())) {

            if (this.customEventBannerListener != null) {
                this.customEventBannerListener.onBannerFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
                Log.e(logTag, "loadBanner: onBannerFailedToLoad");
            }

            return;
        }

        String tappxKey = serverExtras.get("aNAppId");
        // Both extras must be present and hold integer text, or toString or parseInt throws before
        // any listener call.
        int height = Integer.parseInt(localExtras.get("ad_height").toString());
        int width = Integer.parseInt(localExtras.get("ad_width").toString());

        tappxBanner = new TappxBanner(context, tappxKey);

        TappxBanner.AdSize adSize;
        // Only three exact width-by-height pairs get a fixed size. Any other pair, for example
        // 320x100 or the swapped 50x320, falls back to SMART_BANNER.
        if (width == 320 && height == 50)
            adSize = TappxBanner.AdSize.BANNER_320x50;
        else if (width == 300 && height == 250)
            adSize = TappxBanner.AdSize.BANNER_300x250;
        else if (width == 728 && height == 90)
            adSize = TappxBanner.AdSize.BANNER_728x90;
        else
            adSize = TappxBanner.AdSize.SMART_BANNER;

        tappxBanner.setAdSize(adSize);
        // The listener is attached before loading so that the load result reaches the callbacks
        // below.
        tappxBanner.setListener(this);

        // Disable auto refresh used by Tappx.
        tappxBanner.setEnableAutoRefresh(false);

        final AdRequest adRequest = new TappxAdRequestFactory().createAdRequest(targetingParameters);

        // When the factory returns no request, the banner loads without one.
        if (adRequest == null) {
            tappxBanner.loadAd();

        } else {
            XMCELog.d(logTag, "Tappx Banner Ads : isTesting =" + adRequest.isUseTestAds());
            tappxBanner.loadAd(adRequest);
        }
    }

    @Override
    public void onInvalidate() {
        XMCELog.d(logTag, "onInvalidate");
        // The banner field is not cleared, but with the listener null, every later callback only
        // logs.
        if (tappxBanner != null)
            tappxBanner.destroy();

        customEventBannerListener = null;
    }

    @Override
    public void onBannerLoaded(TappxBanner banner) {
        XMCELog.d(logTag, "Tappx : banner ad loaded");
        Log.e(logTag, "Tappx : banner ad loaded");
        if (customEventBannerListener != null) {
            // The loaded TappxBanner itself is passed on together with the tag.
            customEventBannerListener.onBannerLoaded(logTag, banner);

        } else {
            XMCELog.d(logTag, "Tappx : mCustomEventBannerListener is null");
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerLoadFailed(TappxBanner banner, TappxAdError error) {
        XMCELog.d(logTag, "Tappax : Banner ad failed to load " + error);
        Log.e(logTag, "Tappax : Banner ad failed to load " + error);
        if (customEventBannerListener != null) {
            // Every Tappx error maps to NETWORK_NO_FILL, and the actual error survives only in the
            // logs above.
            customEventBannerListener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        } else {
            XMCELog.e(logTag, "Tappx : mCustomEventBannerListener is null");
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerClicked(TappxBanner banner) {
        XMCELog.d(logTag, "Tappax : banner ad clicked");
        Log.e(logTag, "Tappax : banner ad clicked");
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerClicked(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : mCustomEventBannerListener is null");
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerExpanded(TappxBanner banner) {
        XMCELog.d(logTag, "Tappax : banner expanded");
        Log.e(logTag, "Tappax : banner expanded");
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerExpanded(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : mCustomEventBannerListener is null");
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerCollapsed(TappxBanner banner) {
        XMCELog.d(logTag, "Tappax : banner collapsed");
        Log.e(logTag, "Tappax : banner collapsed");
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerCollapsed(logTag);
        } else {
            XMCELog.e(logTag, "Tappx : mCustomEventBannerListener is null");
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }
}
