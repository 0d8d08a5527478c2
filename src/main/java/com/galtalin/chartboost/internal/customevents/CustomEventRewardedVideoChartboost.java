/*
 * Adapts the Chartboost SDK's rewarded video API to the mediation layer's rewarded video contract.
 * load checks the server extras and starts the SDK with the app id and signature. It sets the
 * data-collection restriction from stored consent and registers the anonymous delegate field. It
 * then either reports a cached "Default" location at once or asks the SDK to cache one. The
 * delegate maps SDK callbacks to listener calls, builds a reward item on completion, and keeps the
 * static cachedLocations list in step. show reads that list, and onInvalidate unregisters the
 * delegate from the SDK and drops the listener.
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
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Map;

public final class CustomEventRewardedVideoChartboost extends CustomEventRewardedVideo {

    private static final String logTag = CustomEventRewardedVideoChartboost.class.getSimpleName();

    /**
     * Static and declared in this class, so it is shared by all rewarded instances but kept apart
     * from the lists in the other Chartboost adapters.
     */
    private static ArrayList<String> cachedLocations = new ArrayList<>();
    private static boolean gdprCountryStatus = false;
    private static boolean wasGdprAccepted = false;

    private Context context;
    private String appId;
    private String appSignature;
    private Activity activity;

    private CustomEventRewardedVideoListener listener;
    /**
     * Created once per instance at construction; it reads the listener field at callback time, so
     * clearing listener silences it.
     */
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.e(logTag, "chartboost rewarded video ad failed to load." + error.toString());
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            Log.d(logTag, "chartboost rewarded video shouldDisplayRewardedVideo - location: " + location);
            // Display is allowed only for a location recorded as cached.
            return cachedLocations.contains(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            Log.d(logTag, "chartboost rewarded video  ad loaded successfully.");
            // For the "Default" location used here, this keeps the list to one entry even when
            // load reports a cached ad by calling this method directly.
            if (!cachedLocations.contains(location)) {
                cachedLocations.add("Default");
            }
            if (listener != null) {
                listener.onRwdVideoAdLoaded(logTag);
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            Log.d(logTag, "chartboost rewarded video ad shown.");

            if (listener != null) {
                listener.onRwdVideoAdOpened(logTag);
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            Log.d(logTag, "chartboost rewarded video ad clicked.");

            if (listener != null) {
                listener.onRwdVideoAdClicked(logTag);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            Log.d(logTag, "chartboost rewarded video ad dismissed.");
            // Dropping the entry makes the next load request a fresh ad rather than report the old
            // one as loaded.
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }
            if (listener != null) {
                listener.onRwdVideoAdClosed(logTag);
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            // Close clears the cache entry but, unlike dismiss, sends nothing to the listener.
            Log.d(logTag, "chartboost rewarded video ad closed.");
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Log.d(logTag, "chartboost rewarded video ad complete.");

            // Completion also clears the entry, so whichever of complete, dismiss or close arrives
            // first frees the location; later removals find nothing.
            if (cachedLocations.contains(location)) {
                cachedLocations.remove(location);
            }

            if (listener != null) {
                // The amount is passed through from the SDK: a reward of 10 yields an item with
                // amount 10.
                XmRewardItem rewardItem = new XmRewardItem("", reward);
                listener.onRwdVideoAdComplete(logTag, rewardItem);
            }
        }

        @Override
        public void willDisplayVideo(String location) {
            Log.d(logTag, "chartboost rewarded video ad display.");
        }
    };

    @Override
    @ProguardTarget
    public final void load(final Context context, final CustomEventRewardedVideoListener listener,
                        final Map<String, Object> localExtras,
                        final Map<String, String> serverExtras, final XmAdSettings xmAdSettings) {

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
                listener.onRwdVideoAdFailedToLoad(CustomEventRewardedVideoChartboost.logTag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }

        try {
            // A non-Activity context throws ClassCastException here, which the catch reports as
            // NETWORK_NO_FILL.
            activity = (Activity)context;

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            wasGdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            Chartboost.startWithAppId(activity, appId, appSignature);
            // Stored consent lifts the data-collection restriction; a false flag keeps it.
            if (wasGdprAccepted) {
                Chartboost.restrictDataCollection(this.context, false);
            } else {
                Chartboost.restrictDataCollection(this.context, true);
            }
            // With auto caching and activity callbacks off, caching happens only through
            // cacheRewardedVideo below, and the lifecycle calls come from this class.
            Chartboost.setAutoCacheAds(false);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(chartboostDelegate);

            // A location cached by an earlier instance is reported synchronously through the
            // delegate, which calls onRwdVideoAdLoaded without a new request.
            if (cachedLocations.contains("Default")) {
                chartboostDelegate.didCacheRewardedVideo("Default");
            } else {
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.cacheRewardedVideo("Default");
            }

        } catch (Exception e) {
            // Any failure during setup, including the cast, ends as one NETWORK_NO_FILL.
            Log.e(logTag, "chartboost rewarded video load failed - " + e.toString());
            if (this.listener != null) {
                this.listener.onRwdVideoAdFailedToLoad(CustomEventRewardedVideoChartboost.logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void show() {
        // The SDK delegate is process-wide and the other Chartboost adapters also set it, so it is
        // set again here to route the rewarded callbacks to this instance.
        if (cachedLocations.contains("Default")) {
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.showRewardedVideo("Default");
        } else {
            Log.e(logTag, "Tried to show a chartboost rewarded ad before it finished loading. Please try again.");
        }
    }

    /**
     * These hooks do nothing; the SDK lifecycle is driven from load and onInvalidate.
     */
    @Override
    public final void pause(final Context context) {
    }

    @Override
    public final void resume(final Context context) {
    }

    @Override
    public final void destroy(final Context context) {
    }

    @Override
    public final void onInvalidate() {
        // Runs only when load got as far as the cast. setDelegate(null) clears the process-wide
        // delegate, whichever instance last set it, before onDestroy.
        if (activity != null) {
            Chartboost.setDelegate(null);
            chartboostDelegate = null;
            Chartboost.onDestroy(activity);
        }
        // With the listener cleared, any callback that still arrives reports nothing.
        listener = null;
    }
}
