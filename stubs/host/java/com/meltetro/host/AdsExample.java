/*
 * The ad SDK's example, the README's start for the library: from an activity it initialises
 * AirAds, then loads and shows a banner, a fullscreen static ad, a fullscreen video and a rewarded
 * video, printing each listener callback. Robolectric is the device, the ad-server stand-in
 * answers, and the device's part opens each ad screen and plays it to its end.
 */
package com.meltetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.client.api.banner.AdView;
import com.calrorel.sdk.client.api.banner.AdViewListener;
import com.calrorel.sdk.client.api.fullscreen.AdFullscreen;
import com.calrorel.sdk.client.api.fullscreen.FullscreenAdListener;
import com.calrorel.sdk.client.api.rewarded.AdRewarded;
import com.calrorel.sdk.client.api.rewarded.RewardedAdListener;
import com.calrorel.sdk.domain.enumeration.ContentType;
import com.calrorel.sdk.model.dto.client.AReward;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

public final class AdsExample {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(OnDevice.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnDevice {
        private final List<String> said = new ArrayList<>();

        private void say(String ad, String callback) {
            System.out.println("[" + ad + "] " + callback);
            said.add(ad + " " + callback);
        }

        private void waitFor(String ad, String callback) throws InterruptedException {
            Device.waitFor(() -> said.stream().anyMatch(s -> s.startsWith(ad + " " + callback)));
        }

        @Test
        public void run() throws Exception {
            AdServer server = new AdServer();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AirAds.initialize(activity.getApplication(), "example-publisher", "example-app");
            Device.waitFor(() -> activity.getSharedPreferences("AirAdsSdk", Activity.MODE_PRIVATE).contains("A_DEVICE_ID"));

            AdView banner = new AdView(activity);
            activity.setContentView(banner);
            banner.setAdViewListener(new AdViewListener() {
                public void onAdViewLoaded(String adId) { say("banner", "loaded"); }
                public void onAdViewFailedToLoad(String adId, AErrorCode errorCode) { say("banner", "failed " + errorCode.name()); }
                public void onAdViewClicked(String adId) { say("banner", "clicked"); }
                public void onAdViewExpanded(String adId) { say("banner", "expanded"); }
            });
            banner.load(activity);
            waitFor("banner", "loaded");
            banner.present();
            waitFor("banner", "expanded");

            for (ContentType type : new ContentType[]{ContentType.INTERSTITIAL, ContentType.VIDEO}) {
                String name = type.name().toLowerCase();
                AdFullscreen fullscreen = new AdFullscreen(type);
                fullscreen.setAdFullscreenListener(new FullscreenAdListener() {
                    public void onFullScreenAdLoaded(String adId) { say(name, "loaded"); }
                    public void onFullScreenAdFailedToLoad(String adId, AErrorCode errorCode) { say(name, "failed " + errorCode.name()); }
                    public void onFullScreenAdShown(String adId) { say(name, "shown"); }
                    public void onFullScreenAdDismissed(String adId) { say(name, "dismissed"); }
                    public void onFullScreenAdClicked(String adId) { say(name, "clicked"); }
                });
                fullscreen.loadAd(activity);
                waitFor(name, "loaded");
                fullscreen.showAd();
                playScreen(activity);
                waitFor(name, "dismissed");
            }

            AdRewarded rewarded = new AdRewarded();
            rewarded.setAdRewardedListener(new RewardedAdListener() {
                public void onAdRewardedVideoLoaded(String adId) { say("rewarded", "loaded"); }
                public void onAdRewardedVideoFailedToLoad(String adId, AErrorCode errorCode) { say("rewarded", "failed " + errorCode.name()); }
                public void onAdRewardedVideoClicked(String adId) { say("rewarded", "clicked"); }
                public void onAdRewardedVideoStartedPlaying(String adId) { say("rewarded", "started playing"); }
                public void onAdRewardedVideoComplete(String adId, AReward reward) { say("rewarded", "complete, reward earned"); }
                public void onAdRewardedVideoClosed(String adId) { say("rewarded", "closed"); }
                public void onAdRewardedVideoOpened(String adId) { say("rewarded", "opened"); }
            });
            rewarded.load(activity);
            waitFor("rewarded", "loaded");
            rewarded.present();
            playScreen(activity);
            waitFor("rewarded", "complete");
            server.stop();
        }

        /** The device's part: opens the screen the ad asked for, plays it to its end and leaves it. */
        private void playScreen(Activity activity) throws Exception {
            Device.idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("[screen] " + screenClass.getSimpleName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass, intent).setup();
            ViewGroup main = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
            if (main.getChildAt(0) instanceof VideoView) {
                // Robolectric decodes no video, so Device.playVideo stands in for the media
                // player: it sets a 15000 ms duration and fires the start-of-rendering and
                // completion callbacks itself, where a device would fire them as the clip played.
                Device.playVideo((VideoView) main.getChildAt(0), 15000);
                System.out.println("[screen] end screen");
                // The back key is not pressed here; onBackPressed is called straight on the
                // screen's activity to leave the end screen.
                screen.get().onBackPressed();
            } else {
                ViewGroup timer = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
                Device.waitFor(() -> timer.getChildAt(2).isShown());
                System.out.println("[screen] countdown over, closing");
                // performClick stands in for the user's tap on the close control, which becomes
                // visible once the countdown ends.
                timer.getChildAt(2).performClick();
            }
            screen.pause().stop().destroy();
        }
    }
}
