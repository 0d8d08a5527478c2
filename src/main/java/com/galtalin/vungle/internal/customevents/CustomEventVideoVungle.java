/*
 * Adapts the Vungle SDK to the CustomEventVideo contract, reading the video placement key. load()
 * validates the app id and placement id, then takes one of two paths. If the SDK is not yet up, it
 * posts init to the main thread and sets consent right after init is called and again in
 * initCallback; otherwise it sets consent and calls loadVideoAd() at once. loadCallback reports
 * loaded or failed, and show() plays the last loaded placement through playCallback. End-of-ad
 * events are forwarded only for this instance's placement.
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
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.List;
import java.util.Map;

public final class CustomEventVideoVungle extends CustomEventVideo {

    private final String appIdKey = "aNAppId";
    /**
     * Server-extras keys; load() fails unless both are present with non-empty values.
     */
    private final String videoPlacementKey = "video_placement_id";

    private final String logTag = CustomEventVideoVungle.class.getSimpleName();

    private Context context;
    /**
     * Written only after load() validates the extras; show(), loadVideoAd() and playCallback all
     * use it.
     */
    private String placementId;
    /**
     * Cleared by onInvalidate(); every callback checks it for null before reporting.
     */
    private CustomEventVideoListener listener;

    private static boolean vungleInitStatus;
    private static boolean gdprCountryStatus;
    /**
     * Static, so all instances share it and the init callback sees the value from the most recent
     * load() on any instance.
     */
    private static boolean gdprAcceptedStatus;

    /**
     * Reached only when load() had to start init; its error path turns any init failure into a
     * load failure with NETWORK_NO_FILL.
     */
    private final InitCallback initCallback = new InitCallback() {

        @Override
        public void onSuccess() {
            Log.e(logTag, "vungle: init_success");
            // Consent is set before loadVideoAd() is called. An SDK that was already initialised
            // skips this path and gets it in load().
            if (gdprAcceptedStatus) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
            }
            loadVideoAd();
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e(logTag, "vungle: init_failure: " + throwable.toString());
            if (listener != null) {
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAutoCacheAdAvailable(String createPlacement) {
            // Auto-cache notices are only logged and never reach the listener.
            Log.e(logTag,"vungle: reward_loaded");

        }
    };

    @Override
    public void load(Context context,
                     CustomEventVideoListener listener,
                     Map<String, Object> localExtras,
                     Map<String, String> vngleServerExtras,
                     XmAdSettings xmAdSettings) {

        this.context = context;
        this.listener = listener;
        gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAcceptedStatus = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);
        vungleInitStatus = SharedPrefUtil.getVungleInitStatus(this.context);
        // Example: extras {aNAppId: "abc"} with no video_placement_id fail here, and the listener
        // gets onVideoAdFailedToLoad without any SDK call.
        boolean hasAllData = vngleServerExtras.containsKey(appIdKey) &&
                vngleServerExtras.containsKey(videoPlacementKey);
        if (hasAllData) {
            String appId = vngleServerExtras.get(appIdKey);
            String placementId = vngleServerExtras.get(videoPlacementKey);

            hasAllData = appId != null && !appId.isEmpty() &&
                    placementId != null && !placementId.isEmpty();
        }

        if (!hasAllData) {
            if (this.listener != null) {
                this.listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        // Set after validation, so an invalid load does not replace the placement of an earlier
        // one.
        placementId = vngleServerExtras.get(videoPlacementKey);

        new XmVungleInitializer();

        final String appId = vngleServerExtras.get(appIdKey);
        final List<String> placementIds = SharedPrefUtil.getVunglePlacementIds(context);

        // Posting to the main looper defers init until after load() returns; the result comes back
        // through initCallback.
        if (!Vungle.isInitialized()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Saved before init runs, so it is true even if init throws below.
                        SharedPrefUtil.saveVungleInitStatus(CustomEventVideoVungle.this.context, true);
                        Vungle.init(placementIds, appId,
                                CustomEventVideoVungle.this.context.getApplicationContext(), initCallback);
                        // Consent is set right after init is called, before its callback;
                        // initCallback sets it again on success, and both read the same static
                        // flag.
                        if (gdprAcceptedStatus) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
                        } else {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
                        }
                    } catch (Exception e) {
                        // Only synchronous exceptions from init or the consent update reach this
                        // catch.
                        if (CustomEventVideoVungle.this.listener != null) {
                            CustomEventVideoVungle.this.listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            };
            mainHandler.post(myRunnable);
        } else if (Vungle.isInitialized()) {
            // Already initialised: the ad loads directly, with no init, under this load's consent.
            if (gdprAcceptedStatus) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
            }
            loadVideoAd();
        } else if (CustomEventVideoVungle.this.listener != null) {
            CustomEventVideoVungle.this.listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void show() {
        try {
            // Without a playable ad for the stored placement, the listener gets failed-to-play and
            // the SDK is not asked to play.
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
                    listener.onVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } catch (Exception e) {
            // Any exception while configuring or starting playback is reported exactly like an
            // unplayable ad.
            Log.e(logTag, "show: "+e);
            if (listener != null) {
                listener.onVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void destroy(Context context) {
        Log.d(logTag, "destroy: ");
    }

    @Override
    public void onInvalidate() {
        // From here on, load and play events are discarded by the listener null checks.
        listener = null;
    }

    /**
     * Reached from both load paths; a throw from loadAd fails the load at once, otherwise
     * loadCallback reports the result.
     */
    private void loadVideoAd() {
        try {
            Vungle.loadAd(placementId, loadCallback);
        } catch (Exception e) {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {
            Log.d(logTag, "LoadAdCallback - onAdLoad\tPlacement Reference ID = " + s);
            if(listener != null){
                // Reports a load for whatever placement the SDK names; only the null listener is
                // filtered.
                listener.onVideoAdLoaded(logTag);
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            Log.e(logTag, "LoadAdCallback onError: " + throwable.toString());
            if (listener != null) {
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };

    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            Log.d(logTag, "PlayAdCallback - onAdStart\n\tPlacement Reference ID = " + placementId);
            // Opened and started fire as a pair, gated on the placement match like the end events
            // below.
            if((placementId.equals(CustomEventVideoVungle.this.placementId) && listener != null)){
                listener.onVideoAdOpened(CustomEventVideoVungle.this.logTag);
                listener.onVideoAdStartedPlaying(CustomEventVideoVungle.this.logTag);
            }
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Click, completion and close are forwarded only for this instance's placement.
            // Completion comes before close and requires a successful view; close always comes.
            if (placementId.equals(CustomEventVideoVungle.this.placementId) && listener != null) {
                if (wasCallToActionClicked) {
                    listener.onVideoAdClicked(logTag);
                }

                if (wasSuccessfulView){
                    listener.onVideoAdComplete(logTag);
                }
                listener.onVideoAdClosed(logTag);
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            // Playback errors are not filtered by placement and always use NETWORK_NO_FILL.
            Log.e(logTag, "PlayAdCallback onError: " + throwable.toString());
            if (listener != null) {
                listener.onVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };
}
