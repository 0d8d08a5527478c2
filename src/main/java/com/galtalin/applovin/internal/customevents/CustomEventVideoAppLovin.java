/*
 * Adapts the AppLovin interstitial ad dialog to the CustomEventVideo contract. load reads the app
 * id and sets test mode and consent. It then attaches the click, display and playback listeners to
 * a new dialog and asks the SDK's ad service for the next interstitial. The received ad is kept in
 * loadedAd, and show renders it through the dialog or reports NETWORK_INVALID_STATE when nothing
 * is loaded. Events are forwarded to the current listener under the log tag, and completion is
 * reported only for a fully watched video. onInvalidate clears both loadedAd and the listener, so
 * show has nothing to render until load succeeds again.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.support.AppLovinSdkPrimer;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public final class CustomEventVideoAppLovin
        extends CustomEventVideo {
    private final String logTag = CustomEventVideoAppLovin.class.getSimpleName();
    private Context context;
    private CustomEventVideoListener listener;
    private String appId;
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Set by adReceived and cleared only by onInvalidate; show does not clear it.
     */
    private AppLovinAd loadedAd;
    /**
     * Static, so every instance shares it; each load overwrites it from shared preferences.
     */
    private static boolean gdprAccepted = false;
    private static boolean gdprCountry = false;

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad Loaded of type = " + ad.getType());
            loadedAd = ad;
            if (listener != null) listener.onVideoAdLoaded(logTag);
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            Log.e(logTag, "AppLovin : Failed to load Video Ad. ErrorCode = " + errorCode);
            // Code 204 only adds a log line; every failure code reaches the listener as
            // NETWORK_NO_FILL.
            if (errorCode == 204) Log.e(logTag, "AppLovin Error - NO FILL");
            if (listener != null)
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            Log.d(logTag, "AppLovin : Video Ad Clicked ");
            if (listener != null) listener.onVideoAdClicked(logTag);
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad displayed");
            if (listener != null) listener.onVideoAdOpened(logTag);
        }

        @Override
        public void adHidden(final AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad Hidden");
            if (listener != null) listener.onVideoAdClosed(logTag);
        }
    };

    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            Log.d(logTag, "AppLovin : Video Ad start playing");
            if (listener != null) listener.onVideoAdStartedPlaying(logTag);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            Log.d(logTag, "AppLovin : Video Ad finished playing");
            // A partial view ends without any callback; percentViewed is not used.
            if (fullyWatched && listener != null) {
                listener.onVideoAdComplete(logTag);
            }
        }
    };

    /**
     * Fails with INVALID_DATA when "aNAppId" is missing or empty, and with NETWORK_NO_FILL when
     * the SDK has no ad service; otherwise the result arrives later through adLoadListener.
     */
    @Override
    public void load(Context mContext, CustomEventVideo.CustomEventVideoListener customEventVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        context = mContext;
        listener = customEventVideoListener;
        gdprCountry = SharedPrefUtil.getGDPRCountryStatus(context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);
        boolean canLoadAd = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (canLoadAd) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            // Created only for the side effects of its constructor
            new AppLovinSdkPrimer();
            sdkSettings.setTestAdsEnabled(adSettings.isTesting());
            AppLovinPrivacySettings.setHasUserConsent(gdprAccepted, context);
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(appId, sdkSettings, context);
            // The listeners are attached to the dialog before loading, so a later showAndRender
            // reports its events through them.
            interstitialDialog = AppLovinInterstitialAd.create(appLovinSdk, context);
            interstitialDialog.setAdClickListener(adClickListener);
            interstitialDialog.setAdDisplayListener(adDisplayListener);
            interstitialDialog.setAdVideoPlaybackListener(videoPlaybackListener);
            // An absent ad service is reported as NETWORK_NO_FILL, the same code used for a failed
            // load.
            if (appLovinSdk.getAdService() != null) {
                appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
            } else {
                Log.e(logTag, "Applovin : applovin sdk service not ready");
                if (listener != null)
                    listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        } else {
            if (listener != null) listener.onVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }
    }

    @Override
    public void show() {
        Log.d(logTag, "AppLovin : Show Ad");
        // A non-null loadedAd implies load already created interstitialDialog, since adReceived
        // only follows the loadNextAd call made after that.
        if (loadedAd != null) {
            interstitialDialog.showAndRender(loadedAd);
        } else {
            Log.e(logTag, "AppLovin Ads Not ready. Please load again.");
            // A show-time failure is reported through the load-failure callback, using
            // NETWORK_INVALID_STATE to tell it apart.
            if (listener != null)
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
        }
    }

    /**
     * Lifecycle calls here only log; the dialog and the loaded ad are kept.
     */
    @Override
    public void pause(Context context) {
        Log.d(logTag, "pause: AppLovin Fullscreen");
    }

    @Override
    public void resume(Context context) {
        Log.d(logTag, "resume: AppLovin Fullscreen");
    }

    @Override
    public void destroy(Context context) {
        Log.d(logTag, "destroy: Applovin AppLovin Fullscreen");
    }

    /**
     * After this call, show finds no ad and, with no listener set, only logs.
     */
    @Override
    public void onInvalidate() {
        loadedAd = null;
        listener = null;
    }
}
