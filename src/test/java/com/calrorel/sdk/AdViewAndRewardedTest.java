/*
 * Robolectric tests for AirAds.initialize, the AdView banner and AdRewarded, each against a new
 * AdServer. Callbacks are recorded as short strings and checked by order. The tests also check
 * stored preferences, the loaded pages, the started intents and the tracking hits.
 */
package com.calrorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.client.api.banner.AdView;
import com.calrorel.sdk.client.api.banner.AdViewListener;
import com.calrorel.sdk.client.api.rewarded.AdRewarded;
import com.calrorel.sdk.client.api.rewarded.RewardedAdListener;
import com.calrorel.sdk.domain.view.vast.RewardedVideoActivity;
import com.calrorel.sdk.model.dto.client.AReward;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.util.common.Installation;
import com.meltetro.host.AdServer;
import com.meltetro.host.Device;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdViewAndRewardedTest {
    private AdServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private boolean tracked(String hit) {
        synchronized (server.tracked) {
            return server.tracked.contains(hit);
        }
    }

    @Test
    public void initializeStoresThePublisherAndTheInstallationAsDeviceId() throws Exception {
        // initialize stores the device id from a background task, so the test waits for
        // A_DEVICE_ID before reading all three values.
        AirAds.initialize(activity.getApplication(), "pub-7", "app-9");
        SharedPreferences prefs = activity.getSharedPreferences("AirAdsSdk", Context.MODE_PRIVATE);
        Device.waitFor(() -> prefs.contains("A_DEVICE_ID"));

        assertEquals("pub-7", prefs.getString("A_PUB_ID", null));
        assertEquals("app-9", prefs.getString("A_APP_ID", null));
        // The stored device id must equal Installation.id for this context.
        assertEquals(Installation.id(activity), prefs.getString("A_DEVICE_ID", null));
    }

    /** A banner in the activity's content, loaded and presented, telling its callbacks to heard. */
    private AdView banner(ViewGroup content, List<String> heard) throws InterruptedException {
        AdView banner = new AdView(activity);
        // The banner joins the layout before loading, so it already has a parent when present
        // runs.
        content.addView(banner);
        banner.setAdViewListener(new AdViewListener() {
            public void onAdViewLoaded(String adId) { heard.add("loaded"); }
            public void onAdViewFailedToLoad(String adId, AErrorCode errorCode) { heard.add("failed " + errorCode.name()); }
            public void onAdViewClicked(String adId) { heard.add("clicked"); }
            public void onAdViewExpanded(String adId) { heard.add("expanded"); }
        });
        banner.load(activity);
        Device.waitFor(() -> !heard.isEmpty());
        // present runs after the first callback of either kind, and the tests then assert what was
        // heard.
        banner.present();
        Device.idle();
        return banner;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A raw down and up at (10,10) with the same time, instead of performClick, so the click
        // has to come through touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void bannerShowsItsPageTracksItAndAClickOpensTheLandingPage() throws Exception {
        AdView banner = banner(activity.findViewById(android.R.id.content), events);

        // The banner's first child is the WebView holding the page.
        WebView page = (WebView) banner.getChildAt(0);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/ad-server/1-banner.html"))), shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Presenting adds expanded right after loaded, with nothing in between.
        assertEquals(List.of("loaded", "expanded"), events);
        Device.waitFor(() -> tracked("impression?ad=1"));

        tap(page);
        assertEquals("clicked", events.get(2));
        assertEquals(server.base() + "/landing?ad=1", shadowOf(activity).getNextStartedActivity().getDataString());
        Device.waitFor(() -> tracked("click?ad=1"));

        banner.destroy();
        // destroy must remove the page from the banner.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void eachBannerReportsToItsOwnListener() throws Exception {
        List<String> second = new ArrayList<>();
        AdView first = banner(activity.findViewById(android.R.id.content), events);
        // Second banner in the same layout, with its own list.
        banner(activity.findViewById(android.R.id.content), second);

        tap(first.getChildAt(0));
        // A tap on the first banner must reach only the first listener, so each banner keeps its
        // own.
        assertEquals(List.of("loaded", "expanded", "clicked"), events);
        assertEquals(List.of("loaded", "expanded"), second);
    }

    @Test
    public void rewardedVideoPlaysAndItsCompletionRewards() throws Exception {
        AdRewarded rewarded = new AdRewarded();
        rewarded.setAdRewardedListener(new RewardedAdListener() {
            public void onAdRewardedVideoLoaded(String adId) { events.add("loaded"); }
            public void onAdRewardedVideoFailedToLoad(String adId, AErrorCode errorCode) { events.add("failed " + errorCode.name()); }
            public void onAdRewardedVideoClicked(String adId) { events.add("clicked"); }
            public void onAdRewardedVideoStartedPlaying(String adId) { events.add("started"); }
            public void onAdRewardedVideoComplete(String adId, AReward reward) { events.add("rewarded"); }
            public void onAdRewardedVideoClosed(String adId) { events.add("closed"); }
            public void onAdRewardedVideoOpened(String adId) { events.add("opened"); }
        });
        rewarded.load(activity);
        Device.waitFor(() -> !events.isEmpty());
        // isLoaded must already be true once the first callback has arrived.
        assertTrue(rewarded.isLoaded());
        rewarded.present();
        Device.idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardedVideoActivity> screen = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup();
        // The video is the first child of the content view's first child.
        ViewGroup mainContainer = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) mainContainer.getChildAt(0);
        Device.playVideo(video, 30000);

        // opened, started and rewarded must follow loaded in this order, with no clicked and no
        // closed yet.
        assertEquals(List.of("loaded", "opened", "started", "rewarded"), events);
        Device.waitFor(() -> tracked("impression?ad=4"));

        screen.get().onBackPressed();   // from the end screen
        // Back from the end screen reports closed as the fifth event and finishes the screen.
        assertEquals("closed", events.get(4));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
