/*
 * Rewarded-video ads through AppLovin MAX, driven by native code through IAdManager. onCreate sets
 * the mediation provider and starts SDK initialization. When initialization finishes, the rewarded
 * ad is created, one listener is attached, and the first load begins. Until then rewardedAd is
 * null, so the ready check returns false and the load and show calls do nothing. The native handle
 * passed to a show call is stored and handed back to native onVideoReward when the user earns the
 * reward. The ad reloads after it is hidden, after a display failure, and after a load failure
 * with a growing delay.
 */
package com.meltetro.instantwar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.meltetro.instantwar.interfaces.IAdManager;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class PlayAdManagerAppLovin implements IAdManager {
    private Activity _activity;

    private static String TAG = "PlayAdManagerAppLovin";
    /**
     * Native handle from the most recent show call, or 0 after clearAdManagerInstance. The reward
     * callback passes whatever value is held when it fires.
     */
    private long _adManagerInstance;

    private MaxRewardedAd rewardedAd;
    private MaxRewardedAdListener maxRewardedVideoAdListener;
    private Timer reloadAdTimer;

    /**
     * Counts consecutive failed loads. It is reset to zero on a successful load and sets the retry
     * delay.
     */
    private int retryAttempt;

    public PlayAdManagerAppLovin(Activity activity) {
        _activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mediation provider is set on the SDK instance before initializeSdk is called.
        AppLovinSdk.getInstance( PlayAdManagerAppLovin.this._activity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( PlayAdManagerAppLovin.this._activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // rewardedAd is assigned only here, after initialization completes, which is why
                // every other method checks it for null.
                PlayAdManagerAppLovin.this.rewardedAd = MaxRewardedAd.getInstance( "YOUR_AD_UNIT_ID", PlayAdManagerAppLovin.this._activity );

                // This must run after rewardedAd is assigned, because setAdListeners attaches the
                // listener only when rewardedAd is non-null.
                PlayAdManagerAppLovin.this.setAdListeners();

                // The load is skipped if an ad is already ready.
                if(PlayAdManagerAppLovin.this.rewardedAd != null && !PlayAdManagerAppLovin.this.rewardedAd.isReady()) {
                    PlayAdManagerAppLovin.this.loadRewardVideoAd();
                }
            }
        } );
    }

    public void clearAdManagerInstance() {
        Log.d(TAG, "AdManager instance cleared");
        this._adManagerInstance = 0;
    }

    @Override
    public boolean isRewardVideoReady() {
        if(this.rewardedAd == null) return false;

        return this.rewardedAd.isReady();
    }

    @Override
    public void loadRewardVideoAd() {
        if(this.rewardedAd == null) return;
        Log.i(TAG, "Trying to load RewardVideoAd");

        // loadAd is posted to the UI thread so native callers on other threads can trigger it.
        PlayAdManagerAppLovin.this._activity.runOnUiThread(() -> {
            PlayAdManagerAppLovin.this.rewardedAd.loadAd();
        });
    }

    @Override
    public void showRewardVideo(long adManagerInstance) {
        // The handle is stored even when no ad is ready, so a reward from an earlier show would
        // use this new handle.
        this._adManagerInstance = adManagerInstance;
        Log.i(TAG, "showRewardVideo called from native");

        // When no ad is ready, nothing is shown and no native callback follows, so native code
        // should check isRewardVideoReady first.
        if(this.rewardedAd == null || !this.rewardedAd.isReady()) return;
        Log.i(TAG, "Showing RewardVideoAd");

        PlayAdManagerAppLovin.this._activity.runOnUiThread(() -> {
            PlayAdManagerAppLovin.this.rewardedAd.showAd();
        });
    }

    @Override
    public void showRewardVideoForPlacement(String placement, long adManagerInstance) {
        this._adManagerInstance = adManagerInstance;
        Log.i(TAG, "showRewardVideo called from native");

        if(this.rewardedAd == null || !this.rewardedAd.isReady()) return;
        Log.i(TAG, "Showing RewardVideoAd for placement: " + placement);

        PlayAdManagerAppLovin.this._activity.runOnUiThread(() -> {
            // The placement string is passed through to showAd; the rest matches showRewardVideo.
            PlayAdManagerAppLovin.this.rewardedAd.showAd(placement);
        });
    }

    private void setAdListeners() {
        // The listener is built only once, so repeated calls neither rebuild it nor attach it
        // again.
        if(this.maxRewardedVideoAdListener == null){
            this.maxRewardedVideoAdListener = new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {}

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {}

                 @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                     // Reports the reward to native code, using the handle saved by the last show
                     // call.
                     PlayAdManagerAppLovin.onVideoReward(PlayAdManagerAppLovin.this._adManagerInstance);
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    PlayAdManagerAppLovin.this.retryAttempt = 0;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    PlayAdManagerAppLovin.this.retryAttempt++;
                    // Exponential backoff, capped at 2^6 seconds
                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, PlayAdManagerAppLovin.this.retryAttempt ) ) );

                    // Handler() binds to the looper of the thread running this callback. The retry
                    // goes through loadRewardVideoAd, which posts to the UI thread again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayAdManagerAppLovin.this.loadRewardVideoAd();
                        }
                    }, delayMillis );
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {

                }

                 @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    // Loads a fresh ad so the next show attempt can find one ready.
                    PlayAdManagerAppLovin.this.loadRewardVideoAd();
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    // Once the shown ad is closed, the next one is loaded in advance.
                    PlayAdManagerAppLovin.this.loadRewardVideoAd();
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {

                }
            };

            if(this.rewardedAd != null) {
                this.rewardedAd.setListener(this.maxRewardedVideoAdListener);
            }
        }
    }

    /**
     * Implemented in the native library; each takes the handle that native code passed to a show
     * call.
     */
    private static native void onVideoStarted(long adManagerInstance);
    private static native void onVideoEnded(long adManagerInstance);
    private static native void onVideoUserAction(long adManagerInstance);
    private static native void onVideoReward(long adManagerInstance);

    @Override
    public void onDestroy() {

    }
}
