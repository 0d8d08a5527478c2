/*
 * Adapts the Chartboost SDK's static interstitial API to the mediation layer's interstitial
 * contract. loadInterstitial checks the server extras and starts the SDK with the app id and
 * signature. It restricts data collection unless stored consent says otherwise, then registers an
 * inner delegate. It then either reports an already cached "Default" location at once, or runs
 * onCreate and onStart and asks the SDK to cache one. The delegate turns SDK callbacks into
 * listener calls and keeps the static cachedLocations list in step; showInterstitial reads that
 * list to decide whether to display.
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
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Map;

public final class CustomEventInterstitialChartboost extends CustomEventInterstitial {

    private static final String logTag = CustomEventInterstitialChartboost.class.getSimpleName();

    private Context context;
    private String appId;
    private String appSignature;
    private Activity activity;
    /**
     * Static, so it is shared by every instance of this class and outlives any one load; only
     * "Default" is ever added to it.
     */
    private static ArrayList<String> cachedLocations = new ArrayList<>();
    private static boolean gdprCountryStatus = false;
    private static boolean wasGdprAccepted = false;

    private CustomEventInterstitialListener listener;

    private ChartboostDelegate chartboostDelegate;

    @Override
    @ProguardTarget
    public final void loadInterstitial(final Context context, final CustomEventInterstitialListener listener,
                                    final Map<String, Object> localExtras,
                                    final Map<String, String> serverExtras,
                                    final XmAdSettings xmAdSettings) {

        this.context = context;
        this.listener = listener;

        // Both keys must be present, or the listener gets NETWORK_NO_FILL and the SDK is never
        // started; a key mapped to null still passes this check.
        final boolean isAppCompatible = serverExtras.containsKey("aNAppId") && serverExtras.containsKey("appSignature");

        if (isAppCompatible) {
            appId = serverExtras.get("aNAppId");
            appSignature = serverExtras.get("appSignature");

        } else {
            if (listener != null) {
                listener.onInterstitialFailedToLoad(CustomEventInterstitialChartboost.logTag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        try {
            // A context that is not an Activity throws ClassCastException here, which the catch
            // below reports as NETWORK_NO_FILL.
            activity = (Activity)context;
            chartboostDelegate = new ChartboostInterstitialDelegate();

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            Chartboost.startWithAppId(activity, appId, appSignature);
            // Stored consent lifts the restriction; a false flag keeps data collection restricted.
            if (wasGdprAccepted) {
                Chartboost.restrictDataCollection(this.context, false);
            } else {
                Chartboost.restrictDataCollection(this.context, true);
            }
            Chartboost.setShouldRequestInterstitialsInFirstSession(true);
            // With auto caching off, an ad is fetched only by the explicit cacheInterstitial call
            // below; with activity callbacks off, the SDK lifecycle comes from this class's own
            // onCreate, onStart and onDestroy calls.
            Chartboost.setAutoCacheAds(false);
            Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, "1.6.1");
            Chartboost.setActivityCallbacks(false);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(chartboostDelegate);

            // If an earlier load already cached "Default", success is reported synchronously
            // through the delegate without a new request.
            if (cachedLocations.contains("Default")) {
                chartboostDelegate.didCacheInterstitial("Default");
            } else {
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.cacheInterstitial("Default");
            }

        } catch (Exception e) {
            // Any failure during setup, including the cast and the SDK calls, ends as one
            // NETWORK_NO_FILL to the listener.
            Log.e(logTag, "chartboost interstitial load failed - " + e.toString());
            if (this.listener != null) {
                this.listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void showInterstitial() {

        // Shows only when a cache is recorded; otherwise it just logs, and the listener receives
        // no callback.
        if (cachedLocations.contains("Default")) {
            // setDelegate is static, so another instance may have replaced the delegate since
            // load; setting it again routes display callbacks here.
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.showInterstitial("Default");
        } else {
            Log.e(logTag, "Tried to show a chartboost interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void onInvalidate() {
        if (activity != null) {
            Chartboost.onDestroy(activity);
        }
        // The delegate stays registered with the SDK, but with the listener cleared its callbacks
        // no longer reach the mediation layer.
        listener = null;
    }

    /**
     * Reads the enclosing instance's listener and activity at callback time, so events go to the
     * instance that created it.
     */
    final class ChartboostInterstitialDelegate extends ChartboostDelegate {

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.e(logTag, "chartboost interstitial ad failed to load." + error.toString());

            if (listener != null) {
                listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.d(logTag, "chartboost shouldRequestInterstitial - location: " + location);

            // Lets the SDK make a network request only for a location not yet cached, so a repeat
            // cache call for "Default" is declined while one is held.
            return !cachedLocations.contains(location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.d(logTag, "chartboost shouldDisplayInterstitial - location: " + location);

            // Display is allowed only for a location recorded as cached; once dismiss or close
            // removes it, showing is refused until the next cache.
            return cachedLocations.contains(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.d(logTag, "chartboost interstitial ad loaded successfully.");
            // For the "Default" location used here, this keeps the list to one entry even when the
            // early path in load calls this method again.
            if (!cachedLocations.contains(location)) {
                cachedLocations.add("Default");
            }
            if (listener != null) {
                listener.onInterstitialLoaded(logTag);
            }
        }


        @Override
        public void didDisplayInterstitial(String location) {
            Log.d(logTag, "chartboost interstitial ad shown.");

            if (listener != null) {
                listener.onInterstitialShown(logTag);
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.d(logTag, "chartboost interstitial ad clicked.");

            if (listener != null) {
                listener.onInterstitialClicked(logTag);
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.d(logTag, "chartboost interstitial ad dismissed.");

            // Removing the entry makes the next load request a fresh ad; onDestroy closes the
            // lifecycle opened by onCreate in load.
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }
            if (listener != null) {
                listener.onInterstitialDismissed(logTag);
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            // Close clears the entry and destroys like dismiss, but reports nothing; only dismiss
            // sends onInterstitialDismissed.
            Log.d(logTag, "chartboost interstitial ad closed.");
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }
            if (activity != null) {
                Chartboost.onDestroy(activity);
            }
        }

        @Override
        public void didInitialize() {
            Log.d(logTag, "chartboost interstitial ad initialized.");
        }
    }
}
