/*
 * Serves the mediation layer's video ad contract through the Chartboost SDK's interstitial calls:
 * load caches the "Default" interstitial location and show displays it. Setup checks the server
 * extras, starts the SDK, tells it whether to restrict data collection, and registers an inner
 * delegate. The delegate maps interstitial callbacks to video events, reporting dismiss as
 * onVideoAdComplete and close as onVideoAdClosed. It also keeps the static cachedLocations list in
 * step. onInvalidate ends the SDK lifecycle for the stored activity and drops the listener.
 */
package com.galtalin.chartboost.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.ArrayList;
import java.util.Map;

public final class CustomEventVideoChartboost extends CustomEventVideo {

    private static final String logTag = CustomEventVideoChartboost.class.getSimpleName();

    private Context context;
    private String appId;
    private String appSignature;
    private Activity activity;
    /**
     * Static per class: shared by all video instances and separate from the interstitial adapter's
     * list, although both cache the same SDK location name.
     */
    private static ArrayList<String> cachedLocations = new ArrayList<>();
    private static boolean gdprCountryStatus = false;
    private static boolean wasGdprAccepted = false;

    private CustomEventVideoListener listener;

    private ChartboostDelegate chartboostDelegate;

    @Override
    @ProguardTarget
    public final void load(final Context context, final CustomEventVideoListener listener,
                                    final Map<String, Object> localExtras,
                                    final Map<String, String> serverExtras,
                                    final XmAdSettings xmAdSettings) {

        this.context = context;
        this.listener = listener;

        // Both keys must be present, or the listener gets NETWORK_NO_FILL and the SDK is never
        // started; a key mapped to null still passes.
        final boolean isAppCompatible = serverExtras.containsKey("aNAppId") && serverExtras.containsKey("appSignature");

        if (isAppCompatible) {
            appId = serverExtras.get("aNAppId");
            appSignature = serverExtras.get("appSignature");

        } else {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(CustomEventVideoChartboost.logTag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        try {
            // A non-Activity context throws ClassCastException here and is reported as
            // NETWORK_NO_FILL by the catch.
            activity = (Activity)context;
            // A new delegate per load, bound to this instance's listener and activity.
            chartboostDelegate = new ChartboostVideoDelegate();

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            Chartboost.startWithAppId(activity, appId, appSignature);
            // Stored consent lifts the data-collection restriction; a false flag keeps it.
            if (wasGdprAccepted) {
                Chartboost.restrictDataCollection(this.context, false);
            } else {
                Chartboost.restrictDataCollection(this.context, true);
            }
            // With auto caching and activity callbacks off, fetching and lifecycle come only from
            // the explicit onCreate, onStart and cacheInterstitial calls below.
            Chartboost.setShouldRequestInterstitialsInFirstSession(true);
            Chartboost.setAutoCacheAds(false);
            Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, "1.6.1");
            Chartboost.setActivityCallbacks(false);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(chartboostDelegate);

            // If an earlier instance already cached "Default", the delegate is called directly and
            // the listener hears onVideoAdLoaded without a new request.
            if (cachedLocations.contains("Default")) {
                chartboostDelegate.didCacheInterstitial("Default");
            } else {
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.cacheInterstitial("Default");
            }

        } catch (Exception e) {
            Log.e(logTag, "chartboost video load failed - " + e.toString());
            if (this.listener != null) {
                this.listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void show() {

        // Uses showInterstitial because the ad was cached as an interstitial; without a recorded
        // cache it only logs and the listener gets nothing.
        if (cachedLocations.contains("Default")) {
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.showInterstitial("Default");
        } else {
            Log.e(logTag, "Tried to show a chartboost video ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void pause(final Context context) {
        // The lifecycle hooks only log; the SDK lifecycle is driven from load, the delegate and
        // onInvalidate.
        Log.d(logTag, "pause: Chartboost");
    }

    @Override
    public final void resume(final Context context) {
        Log.d(logTag, "resume: Chartboost");
    }

    @Override
    public final void destroy(final Context context) {
        Log.d(logTag, "destroy: Chartboost");
    }

    @Override
    public final void onInvalidate() {
        // activity is set only by a successful cast in load, so onDestroy is skipped when load
        // returned early.
        if (activity != null) {
            Chartboost.onDestroy(activity);
        }
        listener = null;
    }

    /**
     * Reads the enclosing instance's listener and activity at callback time.
     */
    final class ChartboostVideoDelegate extends ChartboostDelegate {

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.e(logTag, "chartboost video ad failed to load." + error.toString());

            if (listener != null) {
                listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.d(logTag, "chartboost shouldRequestInterstitial for video - location: " + location);

            // Permits a network request only for a location not yet cached, so a repeat cache call
            // for "Default" is declined while one is held.
            return !cachedLocations.contains(location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.d(logTag, "chartboost shouldDisplayInterstitial for video - location: " + location);

            // Display is allowed only for a location recorded as cached.
            return cachedLocations.contains(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.d(logTag, "chartboost video ad loaded successfully.");
            // For the "Default" location used here, this keeps the list to one entry even when
            // load calls this method directly.
            if (!cachedLocations.contains(location)) {
                cachedLocations.add("Default");
            }
            if (listener != null) {
                listener.onVideoAdLoaded(logTag);
            }
        }


        @Override
        public void didDisplayInterstitial(String location) {
            Log.d(logTag, "chartboost video ad shown.");

            if (listener != null) {
                listener.onVideoAdOpened(logTag);
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.d(logTag, "chartboost video ad clicked.");

            if (listener != null) {
                listener.onVideoAdClicked(logTag);
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.d(logTag, "chartboost video ad dismissed.");

            // Removing the entry makes the next load fetch a fresh ad; onDestroy closes the
            // lifecycle opened in load.
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }

            // Dismiss is reported to the listener as completion of the video.
            if (listener != null) {
                listener.onVideoAdComplete(logTag);
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.d(logTag, "chartboost video ad closed.");
            // Close performs the same cleanup as dismiss but reports onVideoAdClosed instead.
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }

            if (listener != null) {
                listener.onVideoAdClosed(logTag);
            }
        }

        @Override
        public void didInitialize() {
            Log.d(logTag, "chartboost video ad initialized.");
        }
    }
}
