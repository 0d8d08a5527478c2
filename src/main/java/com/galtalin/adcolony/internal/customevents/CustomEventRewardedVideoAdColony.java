package com.galtalin.adcolony.internal.customevents;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.galtalin.adcolony.internal.options.AdColonyOptionsFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.base.ads.internal.utils.XMUtil;

import java.util.Map;

/**
 * AdColony Rewarded Video Adapter.
 *
 * Handles loading, pause, resume, destroying and showing
 * of a AdColony rewarded video ad.
 */
public final class CustomEventRewardedVideoAdColony extends CustomEventRewardedVideo {


    /**
     * These flags are static, so every instance shares them, and each load overwrites them.
     */
    private static boolean gdprInCountry;

    private static boolean gdprAccepted;

    private final String logTag = CustomEventRewardedVideoAdColony.class.getSimpleName();
    private final String appIdKey = "aNAppId"; //AdColony app Id key
    private final String zoneIdKey = "rewarded_video_zone_id"; //AdColony zone id key
    private String appId;
    private String zoneId;
    private AdColonyInterstitial adColonyAd;
    private CustomEventRewardedVideoListener rewardedVideoListener;
    private AdColonyInterstitialListener interstitialListener;
    private Context appContext;



    /**
     * Configures AdColony and requests a rewarded video ad for the zone given in the server parameters.
     *
     * If the app id or the zone id is missing, {@link CustomEventRewardedVideoListener#onRwdVideoAdFailedToLoad(String, XmErrorCode)}
     * is called with {@code NETWORK_NO_FILL}.
     *
     * @param context The context used to load and configure the AdColony rewarded video ad.
     * @param customEventRewardedVideoListener The callback that {@code CustomEventRewardedVideo}
     *            uses to register when the AdColony rewarded video ad has finished loading.
     * @param localExtras An extras Map of additional "local" information.
     * @param serverParameters A Map of all needed parameters for the AdColony SDK Ad
     *            Settings.
     * @param xmAdSettings is an object of {@code XmAdSettings} that contains all the ad setting and
     *                       targeting data.
     */
    @ProguardTarget
    @Override
    public final void load(Context context,
                        CustomEventRewardedVideoListener customEventRewardedVideoListener,
                        Map<String, Object> localExtras,
                        Map<String, String> serverParameters,
                        XmAdSettings xmAdSettings) {


        // The context is later cast to Activity, so load needs an Activity.
        this.appContext = context;
        this.rewardedVideoListener = customEventRewardedVideoListener;

        // Only the presence of the keys is checked. Null or empty values still pass.
        boolean validExtras = serverParameters.containsKey(appIdKey) && serverParameters.containsKey(zoneIdKey);

        if (validExtras) {

            appId = serverParameters.get(appIdKey);
            zoneId = serverParameters.get(zoneIdKey);


            // The GDPR flags are read fresh from shared preferences on every load.
            gdprInCountry = SharedPrefUtil.getGDPRCountryStatus(appContext);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(appContext);
            String uiClientId = XMUtil.getIdentifier(context);

            // GDPR is always marked required, whatever the value of gdprInCountry.
            final AdColonyAppOptions appOpts = new AdColonyAppOptions()
                    .setUserID(uiClientId)
                    .setGDPRRequired(true);

            // The consent string depends only on whether consent was accepted.
            if(gdprAccepted){
                appOpts.setGDPRConsentString("1111111111111111111118");
            }
            else{
                appOpts.setGDPRConsentString("1111111111111111111111");
            }

            // A null settings object means test mode is off.
            if (xmAdSettings != null && xmAdSettings.isTesting()) {
                appOpts.setTestModeEnabled(true);
            } else {
                appOpts.setTestModeEnabled(false);
            }
            // A context that is not an Activity throws ClassCastException here. AdColony is
            // configured again on every load.
            AdColony.configure((Activity)context, appOpts, appId, zoneId);

            // Every callback checks for a null listener, because onInvalidate clears it.
            interstitialListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // show() and destroy() use only this stored ad, and only this callback sets
                    // it.
                    adColonyAd = ad;
                    XMCELog.d(logTag, "AdColony rewarded video ad loaded successfully.");
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRwdVideoAdLoaded(CustomEventRewardedVideoAdColony.this.logTag);
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    XMCELog.d(logTag, "AdColony rewarded video ad failed. Not filled from AdColony");
                    if (rewardedVideoListener != null) {
                        // The zone id is appended to the tag so that a no-fill can be traced to
                        // its zone.
                        rewardedVideoListener.onRwdVideoAdFailedToLoad(logTag+":: zone: "+zone.getZoneID(), XmErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad opened successfully.");
                    if (rewardedVideoListener != null) {
                        // An open is reported as two events, opened and then started playing.
                        rewardedVideoListener.onRwdVideoAdOpened(logTag);
                        rewardedVideoListener.onRwdVideoAdStartedPlaying(logTag);
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad closed successfully.");
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRwdVideoAdClosed(logTag);
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad clicked successfully.");
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRwdVideoAdClicked(logTag);
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    XMCELog.d(logTag, "AdColony rewarded video ad expiring..");
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRwdVideoAdExpiring(logTag);
                    }
                }

            };

            // The reward listener is set on the AdColony class, not on the requested ad. It
            // forwards to this instance's listener.
            AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override public void onReward( AdColonyReward reward )
                {
                    XMCELog.d(logTag, "AdColony rewarded video ad  successfully.");
                    if (rewardedVideoListener != null) {
                        // The reward name and amount are passed through unchanged.
                        final XmRewardItem xmRewardItem = new XmRewardItem(reward.getRewardName(), reward.getRewardAmount());
                        rewardedVideoListener.onRwdVideoAdComplete(logTag, xmRewardItem);
                    }
                }
            });


            AdColonyOptionsFactory adColonyOptionsFactory = new AdColonyOptionsFactory();
            final AdColonyAdOptions adColonyAdOptions = adColonyOptionsFactory.createOptions(xmAdSettings);


            // The request is made only after configure and after both listeners exist, so no
            // callback is missed.
            AdColony.requestInterstitial(zoneId, interstitialListener, adColonyAdOptions);


        } else {

            // Missing keys are reported as NETWORK_NO_FILL here, while the video adapter uses
            // INVALID_DATA.
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }

        }

    }

    /**
     * Shows a AdColony rewarded video ad if it has not expired.
     *
     * This method should only be called if {@link CustomEventRewardedVideoListener#onRwdVideoAdLoaded(String)} was called.
     */
    @Override
    public final void show() {
        //show the ad unless it has expired
        if (!adColonyAd.isExpired()) {
            // This needs onRequestFilled to have run first, because that is the only place
            // adColonyAd is set.
            adColonyAd.show();
        } else {
            // An expired ad is not reloaded; the caller has to call load again.
            XMCELog.d(logTag, "Tried to show a AdColony rewarded video ad, but ad was expired. please load ad again.");
        }
    }

    /**
     * Called when a rewarded video ad is being pause.
     *
     * @param context The context of the application that is using this custom event.
     */
    @Override
    public final void pause(Context context) {
        //Not provided by the AdColony SDK
        throw new UnsupportedOperationException("AdColony rewarded video ad does not provide pause method.");
    }

    /**
     * Called when a rewarded video ad is being resume.
     *
     * @param context The context of the application that is using this custom event.
     */
    @Override
    public final void resume(Context context) {
        //Not provided by the AdColony SDK
        throw new UnsupportedOperationException("AdColony rewarded video ad does not provide resume method.");
    }

    /**
     * Called when a rewarded video ad is being destroy.
     *
     * @param context The context of the application that is using this custom event.
     */
    @Override
    public final void destroy(Context context) {
        //check AdColony ad loaded
        if (adColonyAd != null) {
            // destroy loaded AdColony Ad
            adColonyAd.destroy();
        } else {
            // Before a fill there is no ad object, so nothing is released.
            XMCELog.d(logTag, "Tried to destroy a AdColony rewarded ad before it finished loading. Please try again.");
        }
    }

    /**
     * Called when a rewarded video ad is invalidate.
     */
    @Override
    public final void onInvalidate() {

        //if AdColony rewarded Ad is already loaded - destroy it
        if (adColonyAd != null) {

            // The reference stays set after destroy, so a later destroy() or show() still sees
            // this ad object.
            adColonyAd.destroy();
        }

        // Once this is null, all later AdColony callbacks are ignored, including rewards.
        rewardedVideoListener = null;

    }
}
