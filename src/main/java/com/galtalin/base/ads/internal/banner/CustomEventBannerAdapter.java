/*
 * Runs a banner waterfall across the server-supplied adNetworks list. Each loadBanner call
 * advances currentNetworkIndex, resolves a CustomEventBanner class name, builds it through
 * CustomEventBannerFactory, starts a timeout timer and asks it to load. The custom event reports
 * back through the onBanner* callbacks: retryable failures record the elapsed time in networkTimes
 * and move on to the next network. A success or a final failure fires tracking URLs and notifies
 * CustomEventBannerAdapterListener. The constructor registers an ActivityTracker, and invalidate
 * unregisters it and makes every later callback return early.
 */
package com.galtalin.base.ads.internal.banner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdDefaults;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdTrackers;
import com.galtalin.base.ads.internal.common.response.NetworkParam;
import com.galtalin.base.ads.internal.common.tracking.TrackingCallback;
import com.galtalin.base.ads.internal.common.tracking.TrackingRequest;
import com.galtalin.base.ads.internal.utils.ActivityTracker;
import com.galtalin.base.ads.internal.utils.AdLogger;
import com.galtalin.base.ads.internal.utils.BRExtractedListener;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomEventBannerAdapter implements AdViewCustomClick, BRExtractedListener, CustomEventBannerForBRListener {

    private final String tag = CustomEventBannerAdapter.class.getSimpleName();
    private CustomEventBannerAdapterListener listener;
    private Context context;
    private boolean invalidated;
    private Map<String, String> adParams;
    private String adUnitId;
    private Map<String, Object> extras;
    private List<AdNetwork> adNetworks;
    private AdTrackers trackers;
    private View bannerView;
    /**
     * The index starts at -1 so that the first loadBanner call uses entry 0; each call moves it
     * forward by one.
     */
    private int currentNetworkIndex = -1;
    /**
     * The flag is set by onAdViewClicked. An expand or leave-application event with no prior click
     * is tracked as a bad ad.
     */
    boolean adClicked = false;
    /**
     * This is false until the first successful load. After that, failures are reported directly
     * instead of falling through the waterfall.
     */
    boolean refreshing = false;
    boolean impressionTracked = false;
    /**
     * Set when the current network answers, so that a firing timeout timer does not report a
     * second failure.
     */
    boolean adResponded = false;
    CountDownTimer loadTimer;
    private int timeoutMillis;
    private long requestStartTime;
    private ActivityTracker lifecycleCallbacks;
    private Application application;
    private XmAdSettings adSettings;
    CustomEventBanner customEventBanner;
    /**
     * Maps networkId to the elapsed seconds of that network's attempt, used to build the tracking
     * strings. Networks that share a networkId overwrite each other's entry.
     */
    private HashMap<Integer, String> networkTimes;
    /**
     * This is the networkId of the network most recently taken from the list. It keeps the old
     * value when the next entry is null.
     */
    private int networkId;

    @ProguardTarget
    public CustomEventBannerAdapter(Context context, List<AdNetwork> adNetworks, AdTrackers trackers, Map<String, Object> extras,
                                    XmAdSettings adSettings, CustomEventBannerAdapterListener customEventBannerAdapterListener) {
        this.context = context;
        this.adNetworks = adNetworks;
        this.trackers = trackers;
        this.extras = extras;
        this.adSettings = adSettings;
        this.listener = customEventBannerAdapterListener;
        application = (Application) this.context.getApplicationContext();
        lifecycleCallbacks = new ActivityTracker(this);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // The first running task's top activity class name is stored in the tracker, or an
            // empty string when topActivity is null.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            lifecycleCallbacks.activityName = topActivity != null ? topActivity.getClassName() : "";
        }
        // These callbacks stay registered until invalidate is called.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @ProguardTarget
    public void loadBanner() {
        currentNetworkIndex++;
        AdLogger.log(tag + " get network = " + currentNetworkIndex);
        AdNetwork adNetwork = null;

        // Example: with 3 networks, calls use indices 0, 1 and 2. A fourth call sees 3 >= 3 and
        // steps back to 2 so later tracking still reads a valid entry. It then reports NO_FILL,
        // which is not retryable, so the waterfall ends.
        if (currentNetworkIndex >= adNetworks.size()) {
            AdLogger.logError(tag + " priority counter (" + currentNetworkIndex + ") is greater than network size (" + adNetworks.size() + ")");
            currentNetworkIndex--;
        } else {
            adNetwork = adNetworks.get(currentNetworkIndex);
            if (adNetwork == null) {
                AdLogger.logError(tag + " adNetwork is null");
            }
        }
        if (adNetwork != null) {
            networkId = adNetwork.networkId;
        }
        if (networkTimes == null) {
            networkTimes = new HashMap<>();
        }
        if (adNetwork == null) {
            AdLogger.logError(" No Ad network data found.");
            onBannerFailedToLoad(tag + " No Ad network data found.", XmErrorCode.NO_FILL);
            return;
        }
        adParams = getNetworkParams(adNetwork);
        adUnitId = adNetwork.adUnitId;
        String networkName = adNetwork.networkName;
        String className = adNetwork.className;
        // When the server gives no class name, the lower-cased network name is mapped. An unknown
        // name leaves className null, and "unity" or "adcolony" give an empty string. Both fail
        // below with the retryable NETWORK_NO_FILL.
        if (className == null) {
            switch(networkName.toLowerCase()) {
                case "admob":
                    className = "com.galtalin.admob.internal.customevents.CustomEventBannerAdmob";
                    break;
                case "facebook":
                    className = "com.galtalin.facebook.internal.customevents.CustomEventBannerFacebook";
                    break;
                case "smaato":
                    className = "com.galtalin.smaato.internal.customevents.CustomEventBannerSmaato";
                    break;
                // No banner custom event exists for these networks
                case "unity":
                    className = "";
                    break;
                case "adcolony":
                    className = "";
                    break;
                case "mopub":
                    className = "com.galtalin.base.ads.internal.adnetworks.mopub.CustomEventBannerMopub";
                    break;
                case "applovin":
                    className = "com.galtalin.applovin.internal.customevents.CustomEventBannerAppLovin";
                    break;
                case "tappx":
                    className = "com.galtalin.tappx.internal.customevents.CustomEventBannerTappx";
                    break;
                case "mobfox":
                    className = "com.galtalin.mobfox.internal.customevents.CustomEventBannerMobfox";
                    break;
                case "inmobi":
                    className = "com.galtalin.inmobi.internal.customevents.CustomEventBannerInMobi";
                    break;
                case "startapp":
                    className = "com.galtalin.startapp.internal.customevents.CustomEventBannerStartApp";
                    break;
                case "axonix":
                    className = "com.galtalin.axonix.internal.customevents.CustomEventBannerAxonix";
                    break;
            }
        }
        if (TextUtils.isEmpty(className)) {
            AdLogger.log(" Couldn't invoke custom event because the server did not specify one.");
            onBannerFailedToLoad(tag + " Couldn't invoke custom event because the server did not specify one.", XmErrorCode.NETWORK_NO_FILL);
            return;
        }
        AdLogger.log("Attempting to invoke custom event: " + className);
        try {
            customEventBanner = CustomEventBannerFactory.create(className);
        } catch (Exception exception) {
            String errorMessage = "Couldn't locate or instantiate custom event: " + className + ".";
            AdLogger.log(errorMessage);
            onBannerFailedToLoad(errorMessage, XmErrorCode.NETWORK_NO_FILL);
            return;
        }
        // This stops here if invalidate ran while the class was being created.
        if (invalidated || customEventBanner == null) return;
        try {
            // adResponded is reset and any earlier timer is cancelled before a new one starts.
            // Otherwise an old network's timer could fail this one.
            adResponded = false;
            AdLogger.log("<<< Reset Banner Load Timer >>>");
            stopLoadTimer();
            AdLogger.log("<<< Start Banner Timeout Timer >>>");
            AdDefaults adDefaults = new AdDefaults();
            // A fresh AdDefaults is built here, and a nonzero bannerLoadTimeout in seconds wins
            // over the stored preference. For example, 10 gives 10000 ms. Because the tick
            // interval equals the total, the timer works as a one-shot delay.
            if (adDefaults.bannerLoadTimeout != 0) {
                timeoutMillis = adDefaults.bannerLoadTimeout * 1000;
            } else {
                timeoutMillis = SharedPrefUtil.getBannerLoadTimeoutTime(context) * 1000;
            }
            loadTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    AdLogger.log("<<< Banner Load Timer Timed OFF >>>");
                    // invalidate sets context to null, so a timer that fires after invalidation
                    // reports nothing.
                    if (context != null && !adResponded) {
                        onBannerFailedToLoad("", XmErrorCode.NETWORK_TIMEOUT);
                    }
                }
            }.start();
            // This start time is what elapsedSeconds measures from.
            requestStartTime = System.currentTimeMillis();
            customEventBanner.loadBanner(context, this, extras, adParams, adSettings);
        } catch (Exception exception) {
            AdLogger.log("Loading a custom event banner threw an exception.", exception);
            onBannerFailedToLoad("Loading a custom event banner threw an exception.", XmErrorCode.NO_FILL);
        }
    }

    /**
     * The server's parameter list is flattened into a map; if a key appears twice, the later entry
     * wins.
     */
    private static Map<String, String> getNetworkParams(AdNetwork network) {
        List<NetworkParam> params = network.params.entries;
        Map<String, String> networkParams = new HashMap<>();
        for (int i = 0; i < params.size(); i++) {
            networkParams.put(params.get(i).key, params.get(i).value);
        }
        return networkParams;
    }

    /**
     * Example: with requestStartTime 1000 and timeNow 3500, the result is "2.5".
     */
    private String elapsedSeconds(long timeNow) {
        double timeTaken = timeNow - requestStartTime;
        return Double.toString(timeTaken / 1000.0);
    }

    @Override
    public void onBRExtracted(Map<String, String> extractedInformation) {
    }

    @Override
    public void onThirdPartyAdActivityResumed(FrameLayout layout) {
        AdLogger.log("Banner Adapter - onThirdPartyAdActivityResumed");
    }

    @Override
    public void onAdContainingActivityResumed() {
        if (listener != null) {
            listener.onAdContainingActivityResumed();
        }
    }

    @Override
    public void onAdContainingActivityPaused() {
        if (listener != null) {
            listener.onAdContainingActivityPaused();
        }
    }

    /**
     * The timer is nulled after cancelling, so repeated calls are harmless and only log that no
     * timer is running.
     */
    private void stopLoadTimer () {
        if (loadTimer != null) {
            AdLogger.log("<<< Stopping Banner Load Timer >>>");
            loadTimer.cancel();
            loadTimer = null;
        } else {
            AdLogger.log("Timer not in started state");
        }
    }

    /**
     * After this call, context and listener are gone and invalidated is true, so every callback
     * below returns early or skips its listener notification.
     */
    @ProguardTarget
    public void invalidate() {
        AdLogger.log("Custom Banner Adapter invalidate called");
        if (customEventBanner != null) {
            try {
                customEventBanner.onInvalidate();
            } catch (Exception e) {
                AdLogger.log("Invalidating a custom event banner threw an exception", e);
            }
        }
        context = null;
        customEventBanner = null;
        listener = null;
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        invalidated = true;
    }

    @Override
    public void onAdViewClicked() {
        adClicked = true;
    }

    @Override
    public void onBannerLoaded(String tag, View view) {
        // The time is recorded before the invalidated check, so it is stored even for a late
        // answer.
        networkTimes.put(networkId, elapsedSeconds(System.currentTimeMillis()));
        AdLogger.log("CustomBanner Adapter : banner loaded");
        // adResponded is set before the timer stops, so a timeout that is already firing sees a
        // response and stays silent.
        adResponded = true;
        stopLoadTimer();
        if (invalidated) return;
        if (listener != null) {
            bannerView = view;
            // The first success sends the network-request tracking, clears the times and switches
            // to refreshing. Later successes are refreshes and only reset the click flag.
            if (!refreshing) {
                trackAdNetworks(false);
                networkTimes.clear();
                refreshing = true;
            } else {
                adClicked = false;
            }
            listener.onCustomEventBannerLoaded(bannerView, adUnitId, this);
        }
    }

    @Override
    public void onBannerFailedToLoad(String tag, XmErrorCode errorCode) {
        AdLogger.log("CustomBannerAdapter : banner failed to load ad " + errorCode);
        // A timeout leaves adResponded false, because it comes from the timer and not from a
        // network answer.
        if (errorCode != XmErrorCode.NETWORK_TIMEOUT)
            adResponded = true;
        stopLoadTimer();
        try {
            // The failed custom event is invalidated before the adapter decides whether to try
            // another network.
            if (customEventBanner != null) customEventBanner.onInvalidate();
        } catch (Exception e) {
            AdLogger.logError("Exception while invalidating banner adapter. " + e.getMessage());
        }
        if (invalidated) return;
        if (listener != null) {
            // Once a banner has loaded, a failed refresh goes straight to the listener with no
            // waterfall and no network tracking.
            if (refreshing) {
                listener.onCustomEventBannerFailedToLoad(tag + " Banner ad refresh failed.", errorCode);
                return;
            }
            if (errorCode == null) errorCode = XmErrorCode.UNSPECIFIED;
            // These codes mean "try the next network". Example: if network 0 times out after 3.0
            // s, "3.0" is stored under its networkId and loadBanner moves to index 1. Any other
            // code ends the waterfall: all networks are tracked as tried and the listener is told.
            if (errorCode.equals(XmErrorCode.NETWORK_NO_FILL) || errorCode.equals(XmErrorCode.NETWORK_TIMEOUT)
                    || errorCode.equals(XmErrorCode.INVALID_AD_SIZE) || errorCode.equals(XmErrorCode.INVALID_DATA)
                    || errorCode.equals(XmErrorCode.NETWORK_INVALID_STATE)) {
                networkTimes.put(networkId, elapsedSeconds(System.currentTimeMillis()));
                loadBanner();
                return;
            }
            trackAdNetworks(true);
            networkTimes.clear();
            listener.onCustomEventBannerFailedToLoad(tag + " Banner ad refresh failed.", errorCode);
        }
    }

    @Override
    public void onBannerExpanded(String tag) {
        if (invalidated) return;
        // An expand that was not preceded by a click on the ad view is counted as a bad ad.
        if (!adClicked) {
            trackBadAd();
        }
        if (listener != null) {
            listener.onCustomEventBannerExpanded(tag);
        }
    }

    @Override
    public void onBannerCollapsed(String tag) {
        if (invalidated) return;
        if (listener != null) {
            listener.onCustomEventBannerCollapsed(tag);
        }
    }

    @Override
    public void onBannerClicked(String tag) {
        if (invalidated) return;
        // Each click URL gets "id:networkId" of the current network inserted after its "&aNId="
        // placeholder before it is sent.
        String eScapeValue = describeNetwork(adNetworks.get(currentNetworkIndex));
        List<String> clickUrls = trackers.getClcksTracker().getTrackerUrls();
        for (String trackerUrl : clickUrls) {
            // Replace the network information into the URL to fire the tracking URL
            trackerUrl = trackerUrl.replaceAll("&aNId=", "&aNId=" + eScapeValue);
            trackerUrl = appendSdkVersion(trackerUrl);
            AdLogger.log("trackClick::" + trackerUrl);
            new TrackingRequest(new TrackingCallback()).send(trackerUrl);
        }
        if (listener != null) {
            listener.onCustomEventBannerClicked(tag);
        }
    }

    @Override
    public void onLeaveApplication(String tag) {
        if (invalidated) return;
        // Leaving the app without a recorded click is also tracked as a bad ad.
        if (!adClicked) {
            trackBadAd();
        }
        if (listener != null) {
            listener.onCustomEventLeaveApplication(tag);
        }
    }

    /**
     * The first display fires the normal impression URLs and sets impressionTracked. Every later
     * display fires the same URLs with "&refr=1" appended to mark a refresh.
     */
    @ProguardTarget
    private void bannerAdDisplayed() {
        AdLogger.log("Custom Banner Adapter bannerAdDisplayed called");
        if (invalidated) return;
        if (impressionTracked) {
            String networkInfo = describeNetwork(adNetworks.get(currentNetworkIndex));
            List<String> impressionUrls = trackers.getImprsTracker().getTrackerUrls();
            for (String trackerUrl : impressionUrls) {
                trackerUrl = trackerUrl.replaceAll("&aNId=", "&aNId=" + networkInfo);
                trackerUrl += "&refr=1";
                trackerUrl = appendSdkVersion(trackerUrl);
                AdLogger.log("trackImpressionRefresh::" + trackerUrl);
                new TrackingRequest(new TrackingCallback()).send(trackerUrl);
            }
        } else {
            trackImpression();
            impressionTracked = true;
        }
    }

    /**
     * If track is false, the result is a success. networkData becomes "id:networkId:time" for the
     * winning network, and tried lists the networks before it. Example: A(1, 5) timed out after
     * 3.0 s and B(2, 7) loaded in 1.2 s, giving aNId "2:7:1.2" and fANIds "1:5:3.0". If track is
     * true, networkData stays empty and every network is listed. Networks that were never
     * requested show "null" as their time.
     */
    private void trackAdNetworks(boolean track) {
        AdNetwork adNetwork = adNetworks.get(currentNetworkIndex);
        if (adNetwork == null) return;
        StringBuilder networkData = new StringBuilder();
        StringBuilder tried = new StringBuilder();
        if (!track) {
            networkData.append(describeNetwork(adNetwork));
            for (AdNetwork network : adNetworks) {
                // This uses reference equality, so the loop stops at the exact list entry
                // currently in use.
                if (network == adNetwork) {
                    networkData.append(":" + networkTimes.get(adNetwork.networkId));
                    break;
                }
                if (!tried.toString().isEmpty()) {
                    tried.append(",");
                }
                tried.append(describeNetwork(network));
                tried.append(":" + networkTimes.get(network.networkId));
            }
        } else {
            for (AdNetwork network : adNetworks) {
                if (!tried.toString().isEmpty()) {
                    tried.append(",");
                }
                tried.append(describeNetwork(network));
                tried.append(":" + networkTimes.get(network.networkId));
            }
        }
        AdLogger.log(networkData.toString());
        AdLogger.log(tried.toString());
        List<String> adNetworkUrls = trackers.getAnReqsTracker().getTrackerUrls();
        for (String trackerUrl : adNetworkUrls) {
            // Replace the network information into the URL to fire the tracking URL
            trackerUrl = trackerUrl.replaceAll("&fANIds=", "&fANIds=" + tried.toString()).replaceAll("&aNId=", "&aNId=" + networkData);
            trackerUrl = appendSdkVersion(trackerUrl);
            AdLogger.log("trackAdNetworksRequests::" + trackerUrl);
            new TrackingRequest(new TrackingCallback()).send(trackerUrl);
        }
    }

    private void trackImpression() {
        String networkInfo = describeNetwork(adNetworks.get(currentNetworkIndex));
        List<String> impressionUrls = trackers.getImprsTracker().getTrackerUrls();
        for (String trackerUrl : impressionUrls) {
            // Replace the network information into the URL to fire the tracking URL
            trackerUrl = trackerUrl.replaceAll("&aNId=", "&aNId=" + networkInfo);
            trackerUrl = appendSdkVersion(trackerUrl);
            AdLogger.log("trackImpression::" + trackerUrl);
            new TrackingRequest(new TrackingCallback()).send(trackerUrl);
        }
    }

    private void trackBadAd() {
        String networkInfo = describeNetwork(adNetworks.get(currentNetworkIndex));
        List<String> badAdUrls = trackers.getBadTracker().getTrackerUrls();
        for (String trackerUrl : badAdUrls) {
            // Replace the network information into the URL to fire the tracking URL
            trackerUrl = trackerUrl.replaceAll("&aNId=", "&aNId=" + networkInfo);
            trackerUrl = appendSdkVersion(trackerUrl);
            AdLogger.log("trackBadAd::" + trackerUrl);
            new TrackingRequest(new TrackingCallback()).send(trackerUrl);
        }
    }

    /**
     * The description has the form "id:networkId", or an empty string for a null network.
     */
    private static String describeNetwork(AdNetwork network) {
        String description = "";
        if (network != null) {
            description = network.id + ":" + network.networkId;
        }
        return description;
    }

    /**
     * The hardcoded SDK version is filled in only when the URL carries a "&ver=" placeholder;
     * other URLs pass through unchanged.
     */
    private static String appendSdkVersion(String url) {
        if (url.contains("&ver=")) {
            url = url.replace("&ver=", "&ver=1.6.1");
        }
        return url;
    }


    /**
     * These are the callbacks the banner view side receives; the adapter stops calling them once
     * invalidate has cleared the listener.
     */
    public interface CustomEventBannerAdapterListener {

        void onAdContainingActivityResumed();
        void onAdContainingActivityPaused();
        void onCustomEventBannerClicked(String msg);
        void onCustomEventBannerExpanded(String msg);
        void onCustomEventBannerCollapsed(String msg);
        void onCustomEventLeaveApplication(String msg);
        void onCustomEventBannerLoaded(View view, String adUnitId, AdViewCustomClick customClick);
        void onCustomEventBannerFailedToLoad(String msg, XmErrorCode errorCode);
        void sendBRInfo(int brId, final String adViewId, final Map<String, String> publisherInfo);
    }
}
