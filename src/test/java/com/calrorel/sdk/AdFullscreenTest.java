/*
 * Robolectric tests that run AdFullscreen end to end against an AdServer created for each test.
 * Each test loads an ad from a plain activity and records the listener callbacks in events. It
 * then builds the screen the ad asked for from the started intent and checks the views, the order
 * of callbacks and the hits in server.tracked. serve and stop give every test a new server and
 * activity, and the test class is instantiated per test, so events never carry over.
 */
package com.calrorel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrorel.sdk.client.api.fullscreen.AdFullscreen;
import com.calrorel.sdk.client.api.fullscreen.FullscreenAdListener;
import com.calrorel.sdk.domain.enumeration.ContentType;
import com.calrorel.sdk.domain.view.vast.FullscreenVideoActivity;
import com.calrorel.sdk.domain.view.web.FullscreenImageActivity;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.meltetro.host.AdServer;
import com.meltetro.host.Device;

import java.nio.file.Files;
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
public class AdFullscreenTest {
    private AdServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback adds one word, or "failed" with the error code's name, so tests check order by
     * index.
     */
    private final FullscreenAdListener listener = new FullscreenAdListener() {
        public void onFullScreenAdLoaded(String adId) { events.add("loaded"); }
        public void onFullScreenAdFailedToLoad(String adId, AErrorCode errorCode) { events.add("failed " + errorCode.name()); }
        public void onFullScreenAdShown(String adId) { events.add("shown"); }
        public void onFullScreenAdDismissed(String adId) { events.add("dismissed"); }
        public void onFullScreenAdClicked(String adId) { events.add("clicked"); }
    };

    @Before
    public void serve() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns once the first callback, success or failure, is in events, so callers read the load
     * outcome at events.get(0).
     */
    private AdFullscreen load(ContentType type) throws InterruptedException {
        AdFullscreen ad = new AdFullscreen(type);
        ad.setAdFullscreenListener(listener);
        ad.loadAd(activity);
        Device.waitFor(() -> !events.isEmpty());
        return ad;
    }

    /** Shows the ad and opens the screen it asked for, as Android would. */
    private <T extends Activity> ActivityController<T> show(AdFullscreen ad, Class<T> screen) {
        ad.showAd();
        Device.idle();
        // showAd only asks the activity to start a screen, and Robolectric launches nothing. The
        // started intent is read back, checked, and built into the screen with the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean tracked(String hit) {
        // Reads server.tracked while holding that list's own monitor.
        synchronized (server.tracked) {
            return server.tracked.contains(hit);
        }
    }

    @Test
    public void staticAdShowsItsPageCountsDownAndCloses() throws Exception {
        AdFullscreen ad = load(ContentType.INTERSTITIAL);
        assertEquals("loaded", events.get(0));

        // INTERSTITIAL asks for a static page, so the started screen must be
        // FullscreenImageActivity.
        ActivityController<FullscreenImageActivity> screen = show(ad, FullscreenImageActivity.class);
        View content = screen.get().findViewById(android.R.id.content);
        // The WebView must get the stub page's text unchanged.
        assertEquals(new String(Files.readAllBytes(new java.io.File("stubs/ad-server/2-fullscreen.html").toPath())),
                shadowOf(find(content, WebView.class)).getLastLoadDataWithBaseURL().data);
        assertEquals("shown", events.get(1));
        Device.waitFor(() -> tracked("impression?ad=2"));

        // The close label is RoundTimerView's third child, and it stays GONE until the countdown
        // ends.
        TextView close = (TextView) ((ViewGroup) find(content, com.calrorel.sdk.domain.view.RoundTimerView.class)).getChildAt(2);
        assertEquals(View.GONE, close.getVisibility());
        Device.waitFor(() -> close.getVisibility() == View.VISIBLE);   // after the 5 s countdown
        close.performClick();
        // The click only finishes the screen. dismissed is checked after destroy, as the third
        // event after loaded and shown.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals("dismissed", events.get(2));
    }

    @Test
    public void landingButtonReportsTheClickTracksItAndOpensTheLandingPage() throws Exception {
        ActivityController<FullscreenImageActivity> screen = show(load(ContentType.INTERSTITIAL), FullscreenImageActivity.class);
        // The landing button is the first Button in the screen's content.
        find(screen.get().findViewById(android.R.id.content), Button.class).performClick();

        // Index 2, because loaded and shown come first.
        assertEquals("clicked", events.get(2));
        // The landing page opens as a started intent whose data is the server's landing URL for ad
        // 2.
        assertEquals(server.base() + "/landing?ad=2", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        Device.waitFor(() -> tracked("click?ad=2"));
    }

    @Test
    public void videoIsDownloadedPlayedAndEndsOnItsEndScreen() throws Exception {
        AdFullscreen ad = load(ContentType.VIDEO);
        assertEquals("loaded", events.get(0));

        ActivityController<FullscreenVideoActivity> screen = show(ad, FullscreenVideoActivity.class);
        VideoView video = find(screen.get().findViewById(android.R.id.content), VideoView.class);
        // Only sizes are compared here: the file the VideoView plays must be as long as the stub
        // media.
        assertEquals(Files.readAllBytes(new java.io.File("stubs/ad-server/media.bin").toPath()).length,
                new java.io.File(shadowOf(video).getVideoPath()).length());
        Device.playVideo(video, 15000);

        assertEquals("shown", events.get(1));
        Device.waitFor(() -> tracked("impression?ad=3"));
        // After playback, the screen's content holds a WebView end screen with the call to action.
        WebView endScreen = find(screen.get().findViewById(android.R.id.content), WebView.class);
        assertTrue(shadowOf(endScreen).getLastLoadDataWithBaseURL().data.contains("Play Instant War now"));
        screen.pause().stop().destroy();
    }

    @Test
    public void videoSentWithoutContentLengthIsDownloadedWhole() throws Exception {
        // Without Content-Length, DownloadVideoAsyncTask takes its read-to-end branch.
        server.videoLength = false;
        AdFullscreen ad = load(ContentType.VIDEO);
        assertEquals("loaded", events.get(0));

        VideoView video = find(show(ad, FullscreenVideoActivity.class).get().findViewById(android.R.id.content), VideoView.class);
        // Compared byte for byte, because that branch builds the body from chunks.
        assertArrayEquals(Files.readAllBytes(new java.io.File("stubs/ad-server/media.bin").toPath()),
                Files.readAllBytes(new java.io.File(shadowOf(video).getVideoPath()).toPath()));
    }

    @Test
    public void loadWithoutNetworkFailsWithNoConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the load must fail with NO_CONNECTION.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        load(ContentType.INTERSTITIAL);

        assertEquals("failed NO_CONNECTION", events.get(0));
    }

    @Test
    public void emptyAnswerIsNoFillAndALoadDuringALoadIsIgnored() throws Exception {
        server.stop();
        // A server over a new empty temp directory has no ad to return.
        server = new AdServer(Files.createTempDirectory("no-ads").toFile());
        AdFullscreen ad = new AdFullscreen(ContentType.INTERSTITIAL);
        ad.setAdFullscreenListener(listener);
        ad.loadAd(activity);
        // The second load starts while the first is in flight and must be ignored, so the server
        // counts one request.
        ad.loadAd(activity);
        Device.waitFor(() -> !events.isEmpty());
        // Waits beyond the first callback so that a late second answer would have time to show up
        // in events.
        Thread.sleep(300);
        Device.idle();

        assertEquals(1, server.requests());
        // Exactly one event: the duplicate load reports nothing, not even an error.
        assertEquals(List.of("failed NO_FILL"), events);
    }
}
