/*
 * Serves AppLovin banner ads through the CustomEventBanner contract. `loadBanner` reads the stored
 * GDPR flags and requires a non-empty "aNAppId" server extra. It then builds SDK settings (test
 * mode, refresh period, consent), parses the ad size from local extras, picks an AppLovinAdSize
 * from the height, attaches three listeners to a new AppLovinAdView and requests an ad. A
 * successful load hands the view to the caller, and each failure stage reports its own
 * XmErrorCode. `onInvalidate` detaches the listeners, destroys the view and drops the caller's
 * listener.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.helper.AppLovinSdkPrimer;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public final class CustomEventBannerAppLovin extends CustomEventBanner {

    private final String logTag = CustomEventBannerAppLovin.class.getSimpleName();
    private Context context;
    private CustomEventBannerListener listener;

    /**
     * Static, so these flags are shared by every instance; each `loadBanner` call overwrites them.
     */
    private static boolean isGdprCountry, wasGdprAccepted;

    private Map<String, Object> adParams;
    private Map<String, String> serverParams;

    private int adWidth;
    private int adHeight;
    private String appLovinAppId;

    private AppLovinAdView adView;
    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        public final void adReceived(AppLovinAd ad) {
            XMCELog.d(logTag, "AppLovin banner ad loaded successfully. Showing ad...");
            if (listener != null) {
                // The loaded view itself is passed to the caller, which places it in its layout.
                listener.onBannerLoaded(logTag, adView);
            }
        }

        public final void failedToReceiveAd(int errorCode) {
            XMCELog.e(logTag, "AppLovin : Banner ad failed to load. Error code - " + errorCode);

            // NO_FILL only adds a log line; every error code is reported to the caller as
            // NETWORK_NO_FILL.
            if (errorCode == AppLovinErrorCodes.NO_FILL) {
                XMCELog.e(logTag, "AppLovin : NO FILL");
            }

            if (listener != null) {
                listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        public final void adDisplayed(AppLovinAd ad) {
            XMCELog.d(logTag, "AppLovin Banner Ad displayed.");
        }

        public final void adHidden(AppLovinAd ad) {
            XMCELog.d(logTag, "AppLovin Banner Ad hidden.");
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        public final void adClicked(AppLovinAd ad) {
            XMCELog.d(logTag, "AppLovin banner ad clicked.");
            if (listener != null) {
                listener.onBannerClicked(logTag);
                // A click is reported twice: as a click and as leaving the application.
                listener.onLeaveApplication(logTag);
            }
        }
    };

    @Override
    @ProguardTarget
    public final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        XMCELog.d(logTag, logTag + " loadBanner called");
        this.context = context;
        this.listener = listener;
        adParams = localExtras;
        serverParams = serverExtras;


        isGdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
        wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

        // The key must be present and non-empty. For example, `{"aNAppId": ""}` fails this check
        // and ends in INVALID_DATA.
        boolean validServerParams = serverParams.containsKey("aNAppId") && !serverParams.get("aNAppId").isEmpty();

        if (validServerParams) {
            appLovinAppId = serverParams.get("aNAppId");

            final AppLovinSdkSettings settings = new AppLovinSdkSettings();
            new AppLovinSdkPrimer();
            settings.setTestAdsEnabled(adSettings.isTesting());
            // Sets the banner refresh interval to 150 seconds.
            settings.setBannerAdRefreshSeconds(150);
            // Consent is taken from the stored acceptance flag alone.
            AppLovinPrivacySettings.setHasUserConsent(wasGdprAccepted, context);


            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(appLovinAppId, settings, this.context);

            // If parsing fails, INVALID_AD_SIZE is reported and nothing is loaded.
            try {
                // `toString` on a missing key throws a NullPointerException, and a value like
                // "320dp" throws a NumberFormatException; the catch below reports both as
                // INVALID_AD_SIZE.
                adWidth = Integer.parseInt(localExtras.get("ad_width").toString());
                adHeight = Integer.parseInt(localExtras.get("ad_height").toString());

            } catch (Exception exception) {
                if (this.listener != null) {
                    this.listener.onBannerFailedToLoad(logTag, XmErrorCode.INVALID_AD_SIZE);
                }
                return;
            }

            // Only the height selects the size; the width must parse but is not used here. For
            // example, height 90 matches no branch and falls back to BANNER.
            if (adHeight == 50) {
                adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.BANNER, this.context);
            } else if (adHeight == 75) {
                adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.LEADER, this.context);
            } else if (adHeight == 250) {
                adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.MREC, this.context);
            } else {
                adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.BANNER, this.context);
            }

            // All three listeners are set before `loadNextAd`, so the load result reaches
            // `adLoadListener`.
            adView.setAdLoadListener(adLoadListener);
            adView.setAdDisplayListener(adDisplayListener);
            adView.setAdClickListener(adClickListener);


            // This catch handles only exceptions thrown synchronously; asynchronous failures
            // arrive through `failedToReceiveAd`.
            try {
                XMCELog.d(logTag, "Calling AppLovin to load banner ad");
                adView.loadNextAd();
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }

        } else {
            if (this.listener != null) {
                this.listener.onBannerFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
            }
        }
    }

    @Override
    public final void onInvalidate() {
        XMCELog.d(logTag, "onInvalidate");

        if (adView != null) {
            // The listeners are cleared before `destroy`, so the view keeps no references to this
            // object's listener fields.
            adView.setAdLoadListener(null);
            adView.setAdDisplayListener(null);
            adView.setAdClickListener(null);
            adView.destroy();
        }
        listener = null;
    }
}
