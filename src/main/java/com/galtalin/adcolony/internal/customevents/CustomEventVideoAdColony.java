package com.galtalin.adcolony.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.galtalin.adcolony.internal.options.AdColonyOptionsFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

/**
 * AdColony video Adapter.
 *
 * Handles loading, pause, resume, destroying and showing
 * of a AdColony video ad.
 */
public final class CustomEventVideoAdColony extends CustomEventVideo {


    /**
     * These flags are static, so every instance shares them, and each load overwrites them.
     */
    private static boolean gdprInCountry;

    private static boolean gdprAccepted;

    private final String logTag = CustomEventVideoAdColony.class.getSimpleName();
    private final String appIdKey = "aNAppId"; //AdColony app Id key
    private final String zoneIdKey = "video_zone_id"; //AdColony zone id key
    private String appId;
    private String zoneId;
    private AdColonyInterstitial adColonyAd;
    private CustomEventVideoListener videoListener;
    private AdColonyInterstitialListener interstitialListener;
    private Context appContext;



    /**
     * Configures AdColony and requests a video ad for the zone given in the server parameters.
     *
     * If the app id or the zone id is missing, {@link CustomEventVideoListener#onVideoAdFailedToLoad(String, XmErrorCode)}
     * is called with {@code INVALID_DATA}.
     *
     * @param context The context used to load and configure the AdColony video ad.
     * @param customEventVideoListener The callback that {@code CustomEventVideo}
     *            uses to register when the AdColony video ad has finished loading.
     * @param localExtras An extras Map of additional "local" information.
     * @param serverParameters A Map of all needed parameters for the AdColony SDK Ad
     *            Settings.
     * @param xmAdSettings is an object of {@code XmAdSettings} that contains all the ad setting and
     *                       targeting data.
     */
    @ProguardTarget
    @Override
    public final void load(Context context,
                        CustomEventVideoListener customEventVideoListener,
                        Map<String, Object> localExtras,
                        Map<String, String> serverParameters,
                        XmAdSettings xmAdSettings) {


        // The context is later cast to Activity, so load needs an Activity.
        this.appContext = context;
        this.videoListener = customEventVideoListener;

        // Only the presence of the keys is checked. Null or empty values still pass.
        boolean validExtras = serverParameters.containsKey(appIdKey) && serverParameters.containsKey(zoneIdKey) ;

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
            if(gdprAccepted) {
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

            // Every callback checks for a null listener, because onInvalidate clears it. A null
            // listener is only logged.
            interstitialListener = new AdColonyInterstitialListener() {
                @Override public void onRequestFilled( AdColonyInterstitial ad )
                {
                    // show() and destroy() use only this stored ad, and only this callback sets
                    // it.
                    adColonyAd = ad;
                    Log.d(logTag, "AdColony video ad loaded successfully.");
                    if (videoListener != null) {
                        videoListener.onVideoAdLoaded(CustomEventVideoAdColony.this.logTag);
                    }else{
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override public void onRequestNotFilled( AdColonyZone zone )
                {
                    Log.d(logTag, "AdColony video ad failed. No fill from Adcolony (onRequestNotFilled)");
                    if (videoListener != null) {
                        // The zone id is appended to the tag so that a no-fill can be traced to
                        // its zone.
                        videoListener.onVideoAdFailedToLoad(logTag+":: zone: "+zone.getZoneID(), XmErrorCode.NETWORK_NO_FILL);
                    }else{
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override public void onOpened( AdColonyInterstitial ad )
                {
                    Log.d(logTag, "AdColony video ad opened successfully.");
                    if (videoListener != null) {
                        videoListener.onVideoAdOpened(logTag);
                        // An open is reported as two events, opened and then started playing.
                        videoListener.onVideoAdStartedPlaying(logTag);
                    }else{
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override public void onClicked( AdColonyInterstitial ad )
                {
                    Log.d(logTag, "AdColony video ad clicked successfully.");
                    if (videoListener != null) {
                        videoListener.onVideoAdClicked(logTag);
                    }else{
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override  public void onClosed( AdColonyInterstitial ad )
                {
                    Log.d(logTag, "AdColony video ad closed successfully.");
                    if (videoListener != null) {
                        // No separate completion event is used here, so a close is reported as
                        // complete first and then closed.
                        videoListener.onVideoAdComplete(logTag);
                        videoListener.onVideoAdClosed(logTag);
                    }else{
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

                @Override public void onExpiring( AdColonyInterstitial ad )
                {
                    Log.d(logTag, "AdColony video ad expiring..");
                    if (videoListener != null) {
                        videoListener.onVideoAdExpiring(logTag);
                    }else{
                        Log.e(logTag, "AdColony video listener is null");
                    }
                }

            };

            AdColonyOptionsFactory adColonyOptionsFactory = new AdColonyOptionsFactory();
            final AdColonyAdOptions adColonyAdOptions = adColonyOptionsFactory.createOptions(xmAdSettings);


            // The request is made only after configure and after the listener exists, so no
            // callback is missed.
            AdColony.requestInterstitial(zoneId, interstitialListener, adColonyAdOptions);


        } else {
            Log.e(logTag, "AdColony request failed. Invalid Extras");
            if (videoListener != null) {
                // Missing keys are reported as INVALID_DATA here, while the rewarded adapter uses
                // NETWORK_NO_FILL.
                videoListener.onVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
            }

        }

    }

    /**
     * Shows a AdColony video ad if it has not expired.
     *
     * This method should only be called if {@link CustomEventVideoListener#onVideoAdLoaded(String)} was called.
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
            Log.d(logTag, "Tried to show a AdColony video ad, but ad was expired. please load ad again.");
        }
    }

    /**
     * Called when a video ad is being pause.
     *
     * @param context The context of the application that is using this custom event.
     */
    @Override
    public final void pause(Context context) {
        //Not provided by the AdColony SDK
        throw new UnsupportedOperationException("AdColony video ad does not provide pause method.");
    }

    /**
     * Called when a video ad is being resume.
     *
     * @param context The context of the application that is using this custom event.
     */
    @Override
    public final void resume(Context context) {
        //Not provided by the AdColony SDK
        throw new UnsupportedOperationException("AdColony video ad does not provide resume method.");
    }

    /**
     * Called when a video ad is being destroy.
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
            Log.d(logTag, "Tried to destroy a AdColony ad before it finished loading. Please try again.");
        }
    }

    /**
     * Called when a video ad is invalidate.
     */
    @Override
    public final void onInvalidate() {

        //if AdColony Ad is already loaded - destroy it
        if (adColonyAd != null) {

            // The reference stays set after destroy, so a later destroy() or show() still sees
            // this ad object.
            adColonyAd.destroy();
        }

        // Once this is null, later AdColony callbacks only log that the listener is null.
        videoListener = null;

    }
}
