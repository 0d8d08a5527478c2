package com.calrorel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calrorel.sdk.client.api.fullscreen.AdFullscreen;
import com.calrorel.sdk.client.api.fullscreen.FullscreenAdListener;
import com.calrorel.sdk.domain.enumeration.ContentType;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.meltetro.host.AdServer;
import com.meltetro.host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFullscreenTest {
    private AdServer server;
    private final List<String> events = new ArrayList<>();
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
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void staticAdLoads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFullscreen ad = new AdFullscreen(ContentType.INTERSTITIAL);
        ad.setAdFullscreenListener(listener);
        ad.loadAd(activity);
        Device.waitFor(() -> !events.isEmpty());

        assertEquals("loaded", events.get(0));
    }
}
