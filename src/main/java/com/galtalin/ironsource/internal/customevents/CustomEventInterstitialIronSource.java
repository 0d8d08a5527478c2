/*
 * Adapts the IronSource interstitial to the host's CustomEventInterstitial contract.
 * loadInterstitial checks the server extras for an app id and a placement id, reads the stored
 * init and GDPR flags, and sets consent. It then starts a background task that fetches the
 * advertiser id. That task's main-thread completion registers an InterstitialEventListener, sets
 * the user id, initializes IronSource if the stored flag says it has not been, and requests an
 * interstitial. SDK callbacks reach the host listener only while it is set, and onInvalidate
 * clears it and unregisters from IronSource.
 */
package com.galtalin.ironsource.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public class CustomEventInterstitialIronSource extends CustomEventInterstitial {

    private Context context;
    private String placementId;
    private String appId;
    private boolean loaded;
    boolean shown;
    /**
     * Server-extras keys; the app id key matches the rewarded-video adapter's, while the placement
     * key differs.
     */
    private final String appIdKey = "aNAppId";
    private final String placementIdKey = "interstitial_placement_id";
    /**
     * Copied from shared preferences on each load, so an init recorded by an earlier load is seen
     * here.
     */
    private boolean initialized = false;
    private Activity activity;
    /**
     * Host callback target; it is null after onInvalidate, so every forward checks it first.
     */
    CustomEventInterstitialListener listener;
    final String logTag = CustomEventInterstitialIronSource.class.getCanonicalName();
    private static boolean gdprCountry;
    private static boolean gdprAccepted;

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings xmAdSettings) {
        XMCELog.d(logTag, "load");

        this.context = context;
        this.listener = customEventInterstitialListener;
        this.loaded = false;
        this.shown = false;

        boolean valid = false;

        // Both ids must be non-null and non-empty; a missing placement key makes get return null,
        // and the load fails with INVALID_DATA.
        if (serverExtras.containsKey(appIdKey)) {

            String appIdVal = serverExtras.get(appIdKey);
            String placementIdVal = serverExtras.get(placementIdKey);

            valid = (appIdVal != null && !appIdVal.isEmpty() && placementIdVal != null && !placementIdVal.isEmpty());
        }

        if (!valid) {
            XMCELog.d(logTag, "invalid extras");

            if (listener != null)
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.INVALID_DATA);

            return;
        }

        appId = serverExtras.get(appIdKey);
        placementId = serverExtras.get(placementIdKey);

        // The context must be an Activity because init and validateIntegration take one; any other
        // Context throws ClassCastException here.
        activity = (Activity) this.context;

        initialized =SharedPrefUtil.getIronsourceInitStatus(context);
        gdprCountry =SharedPrefUtil.getGDPRCountryStatus(context);
        gdprAccepted= SharedPrefUtil.getWasGDPRAcceptedStatus(context);

        // Consent follows only the stored acceptance flag, so a user with no stored acceptance is
        // sent as not consenting.
        if (gdprAccepted) {
            IronSource.setConsent(true);
        } else {
            IronSource.setConsent(false);
        }

        // The task object is created with this instance and an AsyncTask runs only once, so a
        // second load on the same instance throws IllegalStateException.
        advertiserIdTask.execute();

    }

    /**
     * Does nothing once onInvalidate has run. When no ad is ready, the failure is posted to the
     * main looper and, because of shown, reported at most once per load.
     */
    @Override
    public void showInterstitial() {

        XMCELog.d(logTag, "show");

        if (listener != null) {
            if (IronSource.isInterstitialReady()) {
                if (!shown) {
                    shown = true;
                    IronSource.showInterstitial(placementId);
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // onInvalidate may have cleared the listener before this runs.
                        if (!shown && listener != null) {
                            shown = true;
                            listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_FAILED_TO_PLAY);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onInvalidate() {
        XMCELog.d(logTag, "onInvalidate");

        IronSource.removeInterstitialListener();

        listener = null;

    }

    /**
     * Runs the advertiser id lookup off the main thread, then finishes SDK setup on the main
     * thread in onPostExecute.
     */
    private final AsyncTask<Void, Void, String> advertiserIdTask = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {

            String advertiserID = IronSource.getAdvertiserId(context);

            return advertiserID;
        }

        @Override
        protected void onPostExecute(String advertiserID) {

            // A null or empty id falls back to the literal "userId", so setUserId always gets a
            // non-empty value.
            if (TextUtils.isEmpty(advertiserID))
                advertiserID = "userId";

            IntegrationHelper.validateIntegration(activity);

            // The listener is registered before loadInterstitial so that the ready or failed
            // result of this request reaches it.
            IronSource.setInterstitialListener(new InterstitialEventListener());

            IronSource.setUserId(advertiserID);

            // IronSource.init runs only when the stored flag was false, and the flag is saved
            // right after so later loads skip init.
            if (!initialized) {
                IronSource.init(activity, appId);
                SharedPrefUtil.saveIronsourceInitStatus(context, true);
            }

            IronSource.loadInterstitial();

        }

    };

    /**
     * Maps IronSource interstitial events onto the host listener, and skips each forward once the
     * listener is cleared.
     */
    final class InterstitialEventListener implements InterstitialListener {

        @Override
        public void onInterstitialAdReady() {

            XMCELog.d(logTag, "onInterstitialAdReady");

            if (listener != null)
                listener.onInterstitialLoaded(logTag);
        }


        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

            // Every load failure is reported as NETWORK_NO_FILL; the SDK message is only logged.
            XMCELog.d(logTag, "onInterstitialAdLoadFailed. " + ironSourceError.getErrorMessage());

            if (listener != null)
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }


        @Override
        public void onInterstitialAdOpened() {

            XMCELog.d(logTag, "onInterstitialAdOpened");

            if (listener != null)
                listener.onInterstitialShown(logTag);
        }


        @Override
        public void onInterstitialAdClosed() {

            XMCELog.d(logTag, "onInterstitialAdClosed");

            if (listener != null)
                listener.onInterstitialDismissed(logTag);

        }

        /**
         * Show success and show failure are only logged; opened and closed are the events that
         * drive host callbacks.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {

            XMCELog.d(logTag, "onInterstitialAdShowSucceeded");

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            XMCELog.d(logTag, "onInterstitialAdShowFailed " + ironSourceError.getErrorMessage());

        }

        @Override
        public void onInterstitialAdClicked() {

            XMCELog.d(logTag, "onInterstitialAdClicked");

            if (listener != null)
                listener.onInterstitialClicked(logTag);

        }

    }

}
