/*
 * Adapts IronSource rewarded video to the host's CustomEventRewardedVideo contract. load validates
 * the ids from the server extras, reads the stored init and GDPR flags, and sets consent. If
 * IronSource is already initialized, load re-registers a RewardedVideoEventListener and reports
 * availability at once. Otherwise a background task fetches the advertiser id, and its main-thread
 * completion registers the listener, sets the user id and initializes the SDK, after which
 * availability callbacks deliver the result. The loaded flag lets only the first load outcome, or
 * a 15-second timeout, reach the host.
 */
package com.galtalin.ironsource.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class CustomEventRewardedVideoIronSource extends CustomEventRewardedVideo {

    private Context context;
    private String placementId;
    private String appId;
    /**
     * Set by whichever load outcome is handled first; the timer thread, the availability callbacks
     * and the initialized path all check it, so the host sees at most one load result.
     */
    private boolean loaded;
    /**
     * Guards show so that only one play attempt or one play failure happens per load.
     */
    boolean played;
    private final String appIdKey = "aNAppId";
    private final String placementIdKey = "rewarded_placement_id";
    /**
     * Static, but overwritten from shared preferences on every load and raised by onPostExecute
     * before init.
     */
    private static boolean initialized;
    private Timer timeoutTimer;
    private Activity activity;
    CustomEventRewardedVideoListener listener;
    final String logTag = CustomEventRewardedVideoIronSource.class.getCanonicalName();
    private static boolean gdprCountry;
    private static boolean gdprAccepted;

    @Override
    public final void load(Context context, CustomEventRewardedVideoListener customEventRewardedVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

        this.context = context;
        this.listener = customEventRewardedVideoListener;
        this.loaded = false;
        this.played = false;

        boolean valid = false;

        if (serverExtras.containsKey(appIdKey)) {

            String appIdVal = serverExtras.get(appIdKey);
            String placementIdVal = serverExtras.get(placementIdKey);

            valid = appIdVal != null && !appIdVal.isEmpty() && placementIdVal != null && !placementIdVal.isEmpty();
        }

        if (!valid) {

            XMCELog.d(logTag, "invalid extras");

            if (listener != null)
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);

            return;
        }

        appId = serverExtras.get(appIdKey);
        placementId = serverExtras.get(placementIdKey);

        activity = (Activity) this.context;

        initialized =SharedPrefUtil.getIronsourceInitStatus(context);
        gdprCountry =SharedPrefUtil.getGDPRCountryStatus(context);
        gdprAccepted= SharedPrefUtil.getWasGDPRAcceptedStatus(context);

        if (gdprAccepted) {
            IronSource.setConsent(true);
        } else {
            IronSource.setConsent(false);
        }

        // With the SDK already up, the old listener is swapped out and the current availability is
        // reported synchronously. For example, an unavailable video gives NETWORK_NO_FILL at once.
        // loaded is set in both branches, so the timeout never fires on this path.
        if (initialized) {
            IronSource.removeRewardedVideoListener();
            IronSource.setRewardedVideoListener(new RewardedVideoEventListener());
            if (IronSource.isRewardedVideoAvailable()) {
                loaded = true;
                listener.onRwdVideoAdLoaded(logTag);
            } else {
                loaded = true;
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }

        } else {
            // The task object is created with this instance and an AsyncTask runs only once, so a
            // second load on the same instance that reaches this branch throws
            // IllegalStateException.
            advertiserIdTask.execute();
        }

        // After 15000 ms (15 s), a Timer thread reports NO_FILL if no load outcome has been reported
        // and the listener is still set. Only onInvalidate cancels the timer.
        timeoutTimer = new Timer();

        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Read once, as onInvalidate may clear the field on the main thread meanwhile.
                CustomEventRewardedVideoListener current = listener;
                if (current != null && !loaded) {
                    loaded = true;
                    current.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NO_FILL);
                }
            }
        }, 15000);

    }

    /**
     * Lifecycle calls are forwarded to IronSource only when given an Activity; other contexts are
     * ignored.
     */
    @Override
    public final void pause(Context context) {
        if (context instanceof Activity) {
            IronSource.onPause((Activity) context);
        }
    }

    @Override
    public final void resume(Context context) {
        if (context instanceof Activity) {
            IronSource.onResume((Activity) context);
        }
    }

    @Override
    public final void destroy(Context context) {
    }


    @Override
    public final void onInvalidate() {

        IronSource.removeRewardedVideoListener();

        listener = null;

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }


    /**
     * Reports started-playing to the host before asking IronSource to show. When no video is
     * available, the failure is posted to the main looper and reported only once because of
     * played.
     */
    @Override
    public final void show() {

        if (listener != null) {

            if (IronSource.isRewardedVideoAvailable()) {

                if (!played) {

                    played = true;

                    listener.onRwdVideoAdStartedPlaying(logTag);

                    IronSource.showRewardedVideo(placementId);

                }
            } else {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // onInvalidate may have cleared the listener before this runs.
                        if (!played && listener != null) {

                            played = true;

                            listener.onRwdVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_FAILED_TO_PLAY);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the advertiser id off the main thread, then registers, sets the user and
     * initializes on the main thread.
     */
    private final AsyncTask<Void, Void, String> advertiserIdTask = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {
            String advertiserID = IronSource.getAdvertiserId(context);

            return advertiserID;
        }

        @Override
        protected void onPostExecute(String advertiserID) {

            if (TextUtils.isEmpty(advertiserID))
                advertiserID = "userId";

            IntegrationHelper.validateIntegration(activity);

            // Registering before init lets the availability callbacks that follow init reach this
            // instance; no explicit load request is made on this path.
            IronSource.setRewardedVideoListener(new RewardedVideoEventListener());

            IronSource.setUserId(advertiserID);

            if (!initialized) {
                // The static flag is raised before init and the preference is saved after it, so
                // later loads take the initialized branch.
                initialized = true;
                IronSource.init(activity, appId);
                SharedPrefUtil.saveIronsourceInitStatus(context, true);
            }
        }
    };

    final class RewardedVideoEventListener implements RewardedVideoListener {
        @Override
        public final void onRewardedVideoAdOpened() {

            Log.e(logTag, "onRewardedVideoAdOpened");

            if (listener != null) {
                Log.d(logTag, "CustomEventRewardedVideoIronSource ++++++++ onRewardedVideoAdOpened");

                listener.onRwdVideoAdOpened(logTag);
            }
        }


        @Override
        public final void onRewardedVideoAdClosed() {

            Log.e(logTag, "onRewardedVideoAdClosed");

            if (listener != null) {
                listener.onRwdVideoAdClosed(logTag);
            }

        }

        /**
         * Video end is only logged; completion reaches the host through onRewardedVideoAdRewarded.
         */
        @Override
        public final void onRewardedVideoAdEnded() {

            Log.e(logTag, "onRewardedVideoAdEnded");


        }

        @Override
        public final void onRewardedVideoAdRewarded(Placement placement) {

            Log.e(logTag, "onRewardedVideoAdRewarded");

            // The item stays null when IronSource passes no placement, and the host is notified
            // with it either way.
            XmRewardItem item = null;

            if (placement != null) {

                XMCELog.d(logTag, "reward = " + placement.getRewardName() + " " + placement.getRewardAmount());

                item = new XmRewardItem(placement.getRewardName(), placement.getRewardAmount());

            }
            if (listener != null) {

                listener.onRwdVideoAdComplete(logTag, item);

            }


        }

        /**
         * Only the first availability result per load is reported. An available video reports
         * loaded on the calling thread, and an unavailable one posts NETWORK_NO_FILL to the main
         * looper. With no listener, loaded is still set, so neither later callbacks nor the timer
         * report anything.
         */
        @Override
        public final void onRewardedVideoAvailabilityChanged(boolean available) {

            Log.e(logTag, "onRewardedVideoAvailabilityChanged. available = " + available);

            if (listener != null) {

                if (!available) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the main thread because the timer or an available
                            // callback may have reported first.
                            if (!loaded) {
                                loaded = true;
                                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    });
                } else {

                    if (!loaded) {
                        loaded = true;
                        listener.onRwdVideoAdLoaded(logTag);
                    }
                }
            } else {
                loaded = true;
            }

        }

        /**
         * Every show failure is reported to the host as NETWORK_NO_FILL; the SDK message is only
         * logged.
         */
        @Override
        public final void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            Log.e(logTag, "onRewardedVideoAdShowFailed : " + ironSourceError.getErrorMessage());

            // The show failure is posted to the main looper and reported unless onInvalidate has
            // cleared the listener meanwhile. (loaded is already set by the load it follows.)
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRwdVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                });
            }
        }

        @Override
        public final void onRewardedVideoAdStarted() {

            Log.e(logTag, "onRewardedVideoAdStarted");

            if (listener != null) {

                listener.onRwdVideoAdStartedPlaying(logTag);

            }
        }

        @Override
        public final void onRewardedVideoAdClicked(Placement placement) {

            Log.e(logTag, "onRewardedVideoAdClicked");

            if (listener != null) {

                listener.onRwdVideoAdClicked(logTag);

            }
        }

    }

}
