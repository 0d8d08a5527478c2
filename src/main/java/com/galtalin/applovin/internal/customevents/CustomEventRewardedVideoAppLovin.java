/*
 * Adapts the AppLovin incentivized interstitial to the CustomEventRewardedVideo contract. load
 * reads an app id from serverExtras, sets test mode and consent, and preloads an ad; show then
 * displays that ad once it is ready. SDK callbacks arrive in the anonymous listener fields, and
 * each one forwards its event to the current listener under the adapter's log tag. A reward is
 * reported only when playback ends fully watched after userRewardVerified has stored the
 * verification map, and show clears that map before each display. load must run before show,
 * because show needs the interstitial and context that load sets.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.support.AppLovinSdkPrimer;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Map;

public final class CustomEventRewardedVideoAppLovin
        extends CustomEventRewardedVideo {
    /**
     * Used both as the log tag and as the adapter name passed with every listener callback.
     */
    private final String logTag = CustomEventRewardedVideoAppLovin.class.getSimpleName();
    /**
     * Set by load and used later by show to present the ad.
     */
    private Context context;
    private CustomEventRewardedVideoListener listener;
    private String appId;
    /**
     * Stays null until a verification arrives for the ad being shown; while it is null, even a
     * fully watched video reports no completion.
     */
    private Map rewardParams = null;
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * Static, so every instance of this class shares it; each load overwrites it from shared
     * preferences.
     */
    private static boolean gdprAccepted = false;
    private static boolean gdprCountry = false;

    /**
     * Passed to preload in load, so its callbacks report the outcome of that asynchronous request.
     */
    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Rewarded Video Ad Loaded");
            if (listener != null) listener.onRwdVideoAdLoaded(logTag);
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            Log.e(logTag, "AppLovin : Failed to Load rewarded video ad. ErrorCode = " + errorCode);
            // Code 204 only adds an extra log line; every failure code, 204 or not, reaches the
            // listener as NETWORK_NO_FILL.
            if (errorCode == 204) Log.e(logTag, "AppLovin : Rewarded Video NO FILL");
            if (listener != null) listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            Log.d(logTag, "AppLovin : Ad Clicked");
            if (listener != null) {
                listener.onRwdVideoAdClicked(logTag);
                Log.d(logTag, "AppLovin : Ad left application");
            }
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd ad) {
            if (listener != null) listener.onRwdVideoAdOpened(logTag);
        }

        @Override
        public void adHidden(final AppLovinAd ad) {
            if (listener != null) listener.onRwdVideoAdClosed(logTag);
        }
    };

    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(final AppLovinAd ad) {
            if (listener != null) listener.onRwdVideoAdStartedPlaying(logTag);
        }

        @Override
        public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed,
                                       final boolean fullyWatched) {
            Log.d(logTag, "AppLovin videoPlaybackEnded - percentViewed:" + percentViewed);
            // Both conditions must hold: a partial view, or a full view with no verified reward
            // map, produces no completion callback at all.
            if (fullyWatched && rewardParams != null) {
                // A missing amount, a value that is not a String, or an unparseable amount lands
                // in the catch. In that case the completion carries an empty reward.
                try {
                    String rewardedCurrency = (String) rewardParams.get("currency");
                    String rewardedAmount = (String) rewardParams.get("amount");
                    // The amount is parsed as a float and rounded to the nearest int, so "2.5"
                    // gives 3 and "10" gives 10.
                    int rewardedIntAmount = Math.round(Float.parseFloat(rewardedAmount));
                    Log.d(logTag, "AppLovin : Rewarded " + rewardedCurrency + " " + rewardedAmount);
                    XmRewardItem reward = new XmRewardItem(rewardedCurrency, rewardedIntAmount);
                    if (listener != null) listener.onRwdVideoAdComplete(logTag, reward);
                } catch (Exception ex) {
                    XmRewardItem reward = new XmRewardItem("", 0);
                    if (listener != null) listener.onRwdVideoAdComplete(logTag, reward);
                    return;
                }
            }
        }
    };

    /**
     * Only userRewardVerified changes state; the quota, rejection, failure and decline outcomes
     * just log, so rewardParams stays null and no completion fires for that view.
     */
    private AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(final AppLovinAd ad,
                                       final Map response) {
            // Kept for videoPlaybackEnded, until the next show.
            rewardParams = response;
        }

        @Override
        public void userOverQuota(final AppLovinAd ad,
                                  final Map response) {
            Log.d(logTag, "AppLovin Reward validation request exceeded quota with response: " + response);
        }

        @Override
        public void userRewardRejected(final AppLovinAd ad,
                                       final Map response) {
            Log.d(logTag, "AppLovin : Reward validation request was rejected with response: " + response);
        }

        @Override
        public void validationRequestFailed(final AppLovinAd ad,
                                            final int responseCode) {
            Log.d(logTag, "validationRequestFailed: AppLovin Rewarded");
        }

        @Override
        public void userDeclinedToViewAd(final AppLovinAd ad) {
            Log.d(logTag, "AppLovin : User declined to view ad");
        }
    };

    /**
     * Needs a non-empty "aNAppId" in serverExtras; without it the SDK is never touched and the
     * listener gets INVALID_DATA.
     */
    @Override
    public void load(Context mContext, CustomEventRewardedVideo.CustomEventRewardedVideoListener customEventRewardedVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        context = mContext;
        listener = customEventRewardedVideoListener;
        gdprCountry = SharedPrefUtil.getGDPRCountryStatus(context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(context);
        boolean canLoadAd = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (canLoadAd) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            // Created only for the side effects of its constructor
            new AppLovinSdkPrimer();
            sdkSettings.setTestAdsEnabled(adSettings.isTesting());
            // The stored GDPR acceptance is passed as consent before the SDK instance is obtained
            // for this app id.
            AppLovinPrivacySettings.setHasUserConsent(gdprAccepted, context);
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(appId, sdkSettings, context);
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(appLovinSdk);
            // The result comes back later through adLoadListener as either a loaded event or
            // NETWORK_NO_FILL.
            incentivizedInterstitial.preload(adLoadListener);
        } else {
            if (listener != null)
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }
    }

    @Override
    public void show() {
        // If no ad was loaded or it is not ready, this returns silently and no listener callback is
        // made.
        if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
            // A reward verified for an earlier ad must not count for this one.
            rewardParams = null;
            // Every callback from this display goes to the four listener fields, which look up the
            // current listener each time they fire.
            incentivizedInterstitial.show(context, rewardListener, videoPlaybackListener,
                    adDisplayListener, adClickListener);
        }
    }

    /**
     * Lifecycle calls here only log; the interstitial and listener are kept.
     */
    @Override
    public void pause(Context context) {
        Log.d(logTag, "pause: AppLovin Rewarded");
    }

    @Override
    public void resume(Context context) {
        Log.d(logTag, "resume: AppLovin Rewarded");
    }

    @Override
    public void destroy(Context context) {
        Log.d(logTag, "destroy: AppLovin Rewarded");
    }

    /**
     * Later SDK callbacks find no listener and forward nothing; the interstitial and any stored
     * reward map remain.
     */
    @Override
    public void onInvalidate() {
        listener = null;
    }
}
