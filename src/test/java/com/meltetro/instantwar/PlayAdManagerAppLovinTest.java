/*
 * Checks the rewarded-video ad manager: reward callbacks carry the handle of the show call that
 * caused them, and a failed load is retried after a delay. Ads are obtained from a freshly started
 * game, and rewards are read back from the recorded `onVideoReward` native calls in order. Time is
 * advanced on the main looper to step past the retry delay.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meltetro.host.Device;
import com.meltetro.host.NativeGame;
import com.meltetro.instantwar.interfaces.IAdManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayAdManagerAppLovinTest {
    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Collects the first argument of each recorded reward call, which is the handle passed to the
     * show call.
     */
    private static Object[] rewards() {
        return NativeGame.callsOf("onVideoReward").stream().map(call -> call[0]).toArray();
    }

    @Test
    public void rewardGoesToTheShowingHandleAndTheNextAdLoads() {
        IAdManager ads = Device.startGame().getAdManager();
        assertTrue(ads.isRewardVideoReady());

        ads.showRewardVideo(42L);
        Device.idle();
        // A new ad is loaded after each show, so the next show can run straight away.
        assertTrue(ads.isRewardVideoReady());
        ads.showRewardVideoForPlacement("shop", 7L);
        Device.idle();

        // Each reward carries the handle of its own show call, in show order, whether or not a
        // placement is given.
        assertArrayEquals(new Object[]{42L, 7L}, rewards());
        assertTrue(ads.isRewardVideoReady());
    }

    @Test
    public void failedLoadIsRetriedAfterTheBackoffAndShowWaitsForIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved so it can be restored once the first load has failed.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the load at game start fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IAdManager ads = Device.startGame().getAdManager();
        assertFalse(ads.isRewardVideoReady());
        ads.showRewardVideo(5L);   // nothing to show yet
        Device.idle();
        assertEquals(0, rewards().length);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // 1900 ms is just short of the retry delay; the next 200 ms takes the total to 2100 ms,
        // past the first retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(ads.isRewardVideoReady());   // first retry waits 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ads.isRewardVideoReady());
    }
}
