/*
 * Loads and shows AppLovin interstitials through the CustomEventInterstitial contract.
 * `loadInterstitial` reads the stored GDPR flags, requires a non-empty "aNAppId" server extra,
 * builds settings and gets an SDK instance. It then creates a dialog with click and display
 * listeners and asks the SDK ad service for an INTERSTITIAL ad. The received ad is kept in
 * `loadedAd`, and `showInterstitial` renders it through the dialog only when both exist. Display
 * events map to shown and dismissed. `onInvalidate` dismisses a visible dialog and clears the ad
 * and the listener.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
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
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public final class CustomEventInterstitialAppLovin extends CustomEventInterstitial {

    private final String logTag = CustomEventInterstitialAppLovin.class.getSimpleName();
    private CustomEventInterstitialListener listener;
    /**
     * Static, so these flags are shared across instances and overwritten on each load.
     */
    private static boolean isGdprCountry, wasGdprAccepted;
    private Context context;

    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Set only by `adReceived` and cleared by `onInvalidate`; `showInterstitial` needs it to be
     * non-null.
     */
    private AppLovinAd loadedAd;
    private String appLovinAppId;
    private AppLovinSdk appLovinSdk;

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        public final void adReceived(AppLovinAd ad) {
            XMCELog.d(logTag, "AppLovin : Interstitial Ad Loaded. " + ad.toString() + " Type = " + ad.getType());
            // The ad is stored before the caller is notified, so a caller that shows the ad from
            // inside `onInterstitialLoaded` finds it ready.
            loadedAd = ad;
            if (listener != null) {
                listener.onInterstitialLoaded(logTag);
            }
        }

        public final void failedToReceiveAd(int errorCode) {
            XMCELog.e(logTag, "AppLovin : Failed to load interstitial Ad. ErrorCode = " + errorCode);
            if (errorCode == AppLovinErrorCodes.NO_FILL) {
                XMCELog.e(logTag, "AppLovin Error - NO FILL");
            }
            if (listener != null) {
                // Every load error code reaches the caller as NETWORK_NO_FILL.
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };


    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        public final void adClicked(AppLovinAd ad) {
            XMCELog.d(logTag, "AppLovin : Interstitial Ad Clicked ");
            if (listener != null) {
                listener.onInterstitialClicked(logTag);
            }
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            XMCELog.d(logTag, "AppLovin : Ad displayed");
            if (listener != null) {
                listener.onInterstitialShown(logTag);
            }
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            XMCELog.d(logTag, "AppLovin : Ad Hidden");
            if (listener != null) {
                listener.onInterstitialDismissed(logTag);
            }
        }
    };

    @Override
    public final void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        this.context = context;
        this.listener = listener;

        isGdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
        wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);


        // The key must be present and non-empty. An empty value, for example, skips the whole SDK
        // setup and reports INVALID_DATA.
        boolean validServerParams = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();

        if (validServerParams) {
            appLovinAppId = serverExtras.get("aNAppId");


            final AppLovinSdkSettings settings = new AppLovinSdkSettings();
            new AppLovinSdkPrimer();
            settings.setTestAdsEnabled(adSettings.isTesting());
            // Consent is taken from the stored acceptance flag alone.
            AppLovinPrivacySettings.setHasUserConsent(wasGdprAccepted, context);


            appLovinSdk = AppLovinSdk.getInstance(appLovinAppId, settings, this.context);


            // A new dialog is created on each load, with its click and display listeners attached
            // before any show.
            interstitialDialog = AppLovinInterstitialAd.create(appLovinSdk, this.context);
            interstitialDialog.setAdClickListener(adClickListener);
            interstitialDialog.setAdDisplayListener(adDisplayListener);

            // If the SDK has no ad service, the caller gets NETWORK_NO_FILL at once and no request
            // is made.
            if (appLovinSdk.getAdService() != null) {
                // The load listener goes to the ad service, not the dialog; the dialog's listeners
                // cover only display and click.
                appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
            } else {
                XMCELog.e(logTag, "Applovin : applovin sdk service not ready");
                if (this.listener != null) {
                    this.listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }

        } else {
            if (this.listener != null) {
                this.listener.onInterstitialFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
            }
        }
    }

    @Override
    public final void showInterstitial() {
        XMCELog.d(logTag, "AppLovin : Show Ad");

        // Both the ad and the dialog must exist. For example, calling show before `adReceived`
        // fires reports NETWORK_INVALID_STATE through the failed-to-load callback.
        if (loadedAd != null && interstitialDialog != null) {
            interstitialDialog.showAndRender(loadedAd);

        } else {
            XMCELog.e(logTag, "AppLovin Ads Not ready. Please load again.");
            if (listener != null) {
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }


    @Override
    public final void onInvalidate() {
        // The dialog is dismissed only while it is showing and a context is still held.
        if (interstitialDialog != null && interstitialDialog.isShowing() && context != null) {
            interstitialDialog.dismiss();
        }
        // After this, `showInterstitial` finds no ad, and because the listener is also null, it
        // only logs.
        loadedAd = null;
        listener = null;
    }
}
