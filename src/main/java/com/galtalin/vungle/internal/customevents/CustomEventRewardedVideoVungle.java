/*
 * Adapts the Vungle SDK to the CustomEventRewardedVideo contract. load() checks the server extras
 * for an app id and a rewarded placement id. It then either posts a Vungle init to the main thread
 * or, when the SDK is already initialised, sets consent and requests the ad at once. Both paths
 * end in loadRewardedAd(), whose loadCallback reports loaded or failed to the listener. show()
 * plays the placement stored by the last load, and playCallback turns SDK events into opened,
 * started, clicked, complete and closed; the listener and placement id belong to each instance,
 * but the consent flag is static and shared by all instances.
 */
package com.galtalin.vungle.internal.customevents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.List;
import java.util.Map;

public final class CustomEventRewardedVideoVungle extends CustomEventRewardedVideo {
    private final String       logTag             = CustomEventRewardedVideoVungle.class.getSimpleName();
    /**
     * Server-extras keys; load() requires both the app id and the rewarded placement id to be
     * present and non-empty.
     */
    private final String       rewardedPlacementKey = "rewarded_placement_id";
    private final String       appIdKey            = "aNAppId";

    /**
     * Set by load() and read by show(), loadRewardedAd() and the play callback's placement check;
     * null until a load passes validation.
     */
    private String             placementId;
    /**
     * Every callback checks this for null, so once onInvalidate() clears it all later SDK events
     * are dropped.
     */
    private CustomEventRewardedVideoListener listener;
    private Context            context;
    private static boolean vungleInitStatus;
    private static boolean gdprCountryStatus;
    /**
     * Static, so shared by every instance: the init callback reads whatever the latest load() on
     * any instance stored here.
     */
    private static boolean gdprAcceptedStatus;

    /**
     * Used only on the fresh-init path; a failed init is reported as a load failure with
     * NETWORK_NO_FILL, the code this class uses for every failure.
     */
    private final InitCallback initCallback = new InitCallback() {

        @Override
        public void onSuccess() {
            Log.e(logTag, "vungle: init_success");
            // Consent is set before loadRewardedAd() is called. This runs only after a fresh init;
            // when the SDK is already initialised, load() sets it before loading.
            if (gdprAcceptedStatus) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
            }
            loadRewardedAd();
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e(logTag, "vungle: init_failure: " + throwable.toString());
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        // Auto-cache availability is only logged; the listener learns of a load only through
        // loadCallback.
        @Override
        public void onAutoCacheAdAvailable(String createPlacement) {
            Log.e(logTag,"vungle: reward_loaded");

        }
    };

    @Override
    public void load(Context context, CustomEventRewardedVideoListener listener,
                     Map<String, Object> localExtras, Map<String, String> vngleServerExtras,
                     XmAdSettings xmAdSettings) {

        this.context = context;
        this.listener = listener;
        gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAcceptedStatus = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);
        vungleInitStatus = SharedPrefUtil.getVungleInitStatus(this.context);
        // Example: extras {aNAppId: "abc", rewarded_placement_id: ""} pass this key check but fail
        // the emptiness check below, so the listener gets a load failure and nothing is
        // initialised or loaded.
        boolean hasAllData = vngleServerExtras.containsKey(appIdKey) &&
                vngleServerExtras.containsKey(rewardedPlacementKey);

        if (hasAllData) {
            String appId = vngleServerExtras.get(appIdKey);
            String placementId = vngleServerExtras.get(rewardedPlacementKey);

            hasAllData =
                    appId != null &&
                    !appId.isEmpty() &&
                    placementId != null &&
                    !placementId.isEmpty();
        }

        if (!hasAllData) {
            Log.e(logTag, "load: serverExtras");
            if (this.listener != null) {
                this.listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        // Stored only after validation, so a rejected load leaves any earlier placement id in
        // place.
        placementId = vngleServerExtras.get(rewardedPlacementKey);

        new XmVungleInitializer();

        final String appId = vngleServerExtras.get(appIdKey);
        final List<String> placementIds = SharedPrefUtil.getVunglePlacementIds(context);

        // Init is posted to the main looper, so load() returns before init runs and the outcome
        // reaches the listener later through initCallback.
        if (!Vungle.isInitialized()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The init status is saved before init is attempted, so it reads true even
                        // when Vungle.init throws.
                        SharedPrefUtil.saveVungleInitStatus(CustomEventRewardedVideoVungle.this.context, true);
                        Vungle.init(placementIds, appId,
                                CustomEventRewardedVideoVungle.this.context.getApplicationContext(), initCallback);
                    } catch (Exception e) {
                        // Only a synchronous throw from init lands here; errors reported by the
                        // SDK arrive in initCallback.onError instead.
                        if (CustomEventRewardedVideoVungle.this.listener != null) {
                            CustomEventRewardedVideoVungle.this.listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            };
            mainHandler.post(myRunnable);
        } else if (Vungle.isInitialized()) {
            // Consent comes from the flag this load just read and is applied before the ad
            // request.
            if (gdprAcceptedStatus) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
            }
            loadRewardedAd();
        } else {
            this.listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }

    }

    @Override
    public void show() {
        try {
            // If the SDK has no playable ad for the stored placement, the listener gets
            // failed-to-play rather than an exception.
            if (Vungle.canPlayAd(placementId)) {
                AdConfig adConfig = new AdConfig();
                adConfig.setBackButtonImmediatelyEnabled(true);
                adConfig.setAutoRotate(true);
                adConfig.setMuted(false);

                Vungle.setIncentivizedFields("TestUser", "RewardedTitle", "RewardedBody", "RewardedKeepWatching", "RewardedClose");

                Vungle.playAd(placementId, adConfig, playCallback);
            } else {
                // we were unable to show the ad
                if (listener != null) {
                    listener.onRwdVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } catch (Exception e) {
            // Any exception from the check, the config or playAd is reported the same way as an
            // unplayable ad.
            Log.e(logTag, "show: "+e);
            if (listener != null) {
                listener.onRwdVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public void pause(Context context) {
        Log.d(logTag, "pause: ");
    }

    @Override
    public void resume(Context context) {
        Log.d(logTag, "resume: ");
    }

    @Override
    public void destroy(Context context) {
        Log.d(logTag, "destroy: ");
    }

    @Override
    public void onInvalidate() {
        // After this, the null checks in every callback drop events, including those of a load or
        // play already under way.
        listener = null;
    }

    /**
     * Shared end of both load paths: a throw from loadAd is reported at once, otherwise
     * loadCallback reports later.
     */
    private void loadRewardedAd() {
        try {
            Vungle.loadAd(placementId, loadCallback);
        } catch (Exception e) {
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {
            Log.d(logTag, "LoadAdCallback - onAdLoad\tPlacement Reference ID = " + s);

            if(listener != null){
                listener.onRwdVideoAdLoaded(logTag);
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            Log.e(logTag, "LoadAdCallback onError: " + throwable.toString());
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };

    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            Log.d(logTag, "PlayAdCallback - onAdStart\n\tPlacement Reference ID = " + placementId);
            // Opened and started fire together, and only when the SDK's placement matches this
            // instance's.
            if((placementId.equals(CustomEventRewardedVideoVungle.this.placementId) && listener != null)){
                listener.onRwdVideoAdOpened(CustomEventRewardedVideoVungle.this.logTag);
                listener.onRwdVideoAdStartedPlaying(CustomEventRewardedVideoVungle.this.logTag);
            }
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Only this log depends on the placement matching; click, completion and close below
            // are forwarded for any placement the SDK reports.
            if (placementId.equals(CustomEventRewardedVideoVungle.this.placementId) && listener != null) {
                Log.d(logTag, "<<<<<<<<<< Vungle AD Clicked and Completed. >>>>>>>>> " + wasCallToActionClicked + " completed " + wasSuccessfulView);
            }

            if (wasCallToActionClicked && listener != null) {
                listener.onRwdVideoAdClicked(logTag);
            }

            // Completion, only after a successful view, is reported before close; close always is.
            if (wasSuccessfulView && listener != null) {
                // No reward data is passed; the second argument is null.
                listener.onRwdVideoAdComplete(logTag,null);
            }
            if (listener != null) {
                listener.onRwdVideoAdClosed(logTag);
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            Log.e(logTag, "PlayAdCallback onError: " + throwable.toString());
            if (listener != null) {
                listener.onRwdVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };
}
