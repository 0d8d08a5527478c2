/*
 * Stand-in for an AppLovin MAX rewarded ad (an ad service, not rebuilt here). A load succeeds while
 * the device has a network and fails without one; showing a loaded ad plays it through the
 * listener: displayed, started, completed, rewarded, hidden. Events come on the main thread.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public final class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * No ad is fetched. With a connected network the load succeeds on the next main-looper turn;
     * without one it posts the no-network failure.
     */
    public void loadAd() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.i("MaxRewardedAd", "Load failed: no network");
            main.post(() -> listener.onAdLoadFailed(adUnitId, new MaxError("No network")));
            return;
        }
        MaxAd ad = new MaxAd(adUnitId);
        main.post(() -> {
            loadedAd = ad;
            Log.i("MaxRewardedAd", "Loaded " + ad);
            listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        showAd(null);
    }

    /**
     * No ad is displayed: the five listener events run back to back in one posted task, and the
     * placement is only logged.
     */
    public void showAd(String placement) {
        MaxAd ad = loadedAd;
        if (ad == null) {
            main.post(() -> listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError("Ad not ready")));
            return;
        }
        loadedAd = null;
        Log.i("MaxRewardedAd", "Showing " + ad + " for placement " + placement);
        main.post(() -> {
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward());
            listener.onAdHidden(ad);
        });
    }
}
