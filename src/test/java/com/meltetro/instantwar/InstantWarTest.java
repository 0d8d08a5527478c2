/*
 * Covers the game activity's own services: the startup checks, bundled pack extraction,
 * attribution and analytics events, push tokens, local notifications, the image picker, resource
 * paths and device identifiers. Each test boots the simulated device and usually starts the game
 * through `Device.startGame()`, then reads back effects through Robolectric shadows, `ShadowLog`
 * tags or the `NativeGame` record of native callbacks. The `log` helper is package-visible and is
 * also used by the downloader tests to read analytics lines.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.meltetro.host.Device;
import com.meltetro.host.NativeGame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstantWarTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Returns only the message text of each entry logged under the tag, in logging order.
     */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startBuildsManagersGoesImmersiveAndRefreshesTheBundle() throws IOException {
        File bundle = InstantWar.getResourcePath(app, "bundle");
        // A pack file that is not bundled, which the game's startup refresh should delete.
        File stale = new File(bundle, "dropped.pak");
        try (FileOutputStream out = new FileOutputStream(stale)) {
            out.write(1);
        }

        InstantWar game = Device.startGame();

        assertNotNull(game.getIAPManager());
        assertNotNull(game.getAdManager());
        int flags = game.getWindow().getDecorView().getSystemUiVisibility();
        // Only the three immersive flags are masked and compared, so other visibility bits may be
        // set freely.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        byte[] asset = game.getAssets().open("base.pak").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(new File(bundle, "base.pak").toPath()));
        assertFalse(stale.exists());
        // At startup the attribution session is held until a customer user id is set.
        assertTrue(log("AppsFlyer").contains("start: session held until a customer user id is set"));
    }

    @Test
    public void extractionRewritesACopyWhoseHashDiffers() throws IOException {
        InstantWar game = Device.startGame();
        File copy = new File(InstantWar.getResourcePath(app, "bundle"), "base.pak");
        byte[] asset = Files.readAllBytes(copy.toPath());
        byte[] damaged = asset.clone();
        // XOR with 0x55 changes several bits of one byte, giving a different hash at the same
        // length.
        damaged[8] ^= 0x55;
        Files.write(copy.toPath(), damaged);

        // Extraction reports true and writes the asset bytes back over the damaged copy.
        assertTrue(game.extractBundledPakFiles());
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void trackingEventsReachAppsFlyer() {
        InstantWar game = Device.startGame();
        game.sendEvent("level_up");
        game.sendInAppEvent("gems_small", 0.99, "USD", 2);
        game.sendAppClosedEvent(125L);
        game.setCustomerUserId("player-7");

        List<String> events = log("AppsFlyer");
        assertTrue(events.contains("event level_up"));
        // A purchase is logged as one `af_purchase` event carrying the content id, revenue,
        // currency and quantity as parameters.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("event af_purchase")
                && e.contains("af_content_id=gems_small") && e.contains("af_revenue=0.99")
                && e.contains("af_currency=USD") && e.contains("af_quantity=2")));
        assertTrue(events.contains("event ai_app_closed {af_session_time=125}"));
        // Setting the customer user id releases the held session, so the last line logged is the
        // session with the attribution id.
        assertTrue(events.get(events.size() - 1).startsWith("session " + game.getAppsFlyerId()));
    }

    @Test
    public void analyticsEventCarriesItsParameters() {
        Bundle params = new Bundle();
        params.putString("file", "base.pak");
        Flavor.getAnalytics(app).logEvent("DLC_download_start", params);

        assertTrue(log("FirebaseAnalytics").contains("DLC_download_start file=base.pak"));
    }

    @Test
    public void pushRegistrationLogsTheTokenAndATappedNotificationItsData() {
        ActivityController<InstantWar> controller = Robolectric.buildActivity(InstantWar.class).setup();
        controller.get().registerPushNotifications();
        Device.idle();
        // The token must be 36 characters of lowercase hex and hyphens.
        assertTrue(log("FirebasePush").stream().anyMatch(m -> m.matches("Registration token: [0-9a-f-]{36}")));

        Intent tapped = new Intent().putExtra("reward", "gems");
        // Delivering a new intent should log each extra as key = value and make it the activity's
        // current intent.
        controller.newIntent(tapped);
        assertTrue(log("FirebasePush").contains("Notification data: reward = gems"));
        assertEquals(tapped, controller.get().getIntent());
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() throws Exception {
        InstantWar game = Device.startGame();
        game.scheduleLocalNotification("Your troops are ready", 3600);
        game.scheduleLocalNotification("Your troops are ready", 3600);   // replaces the first

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The trigger is relative to elapsed realtime: 3600 seconds becomes 3,600,000 ms after
        // now.
        assertEquals(SystemClock.elapsedRealtime() + 3600 * 1000, scheduled.get(0).getTriggerAtMs());
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        Device.idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message's `hashCode()`, so the same message always maps to
        // the same id.
        Notification posted = shadowOf(notifications).getNotification("Your troops are ready".hashCode());
        assertEquals("Your troops are ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("instant-war", posted.getChannelId());

        game.scheduleLocalNotification("Come back", 60);
        game.removeAllScheduledLocalNotifications();
        // Removing all scheduled notifications must cancel the pending alarm for the later message
        // too.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void pickedImageBytesReachTheGameAndACancelReportsNothingPicked() throws IOException {
        InstantWar game = Device.startGame();
        File image = File.createTempFile("picked", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});

        InstantWar.showImagePicker(99L);
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        InstantWar.showImagePicker(100L);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // A successful pick reaches `onImagePicked2` with the handle, the file bytes and their
        // count (5 here).
        Object[] picked = NativeGame.callsOf("onImagePicked2").get(0);
        assertEquals(99L, picked[0]);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, (byte[]) picked[1]);
        assertEquals(5, picked[2]);
        // A cancel reaches `onImagePicked` with the handle, two zeros and no bytes.
        assertArrayEquals(new Object[]{100L, 0, 0, null}, NativeGame.callsOf("onImagePicked").get(0));
    }

    @Test
    public void aStreamedImageArrivesWhole() {
        InstantWar game = Device.startGame();
        Uri streamed = Uri.parse("content://photos/7");
        shadowOf(game.getContentResolver()).registerInputStream(streamed, new ByteArrayInputStream(new byte[]{1, 2, 3}) {
            @Override
            public synchronized int available() { return 0; }   // as a provider's pipe may report
        });

        InstantWar.showImagePicker(101L);
        // With `available()` returning 0, all three bytes arrive only if the read does not depend
        // on it.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(streamed));

        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) NativeGame.callsOf("onImagePicked2").get(0)[1]);
    }

    @Test
    public void resourcePathIsExternalWhenMountedElseInternal() {
        File internal = InstantWar.getResourcePath(app, "bundle");
        // Before external storage is set as mounted, the path is under the app's internal files
        // directory.
        assertEquals(new File(app.getFilesDir(), "bundle"), internal);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = InstantWar.getResourcePath(app, "bundle");
        assertEquals(new File(app.getExternalFilesDir(null), "bundle"), external);
        // The external path is created as a directory when looked up.
        assertTrue(external.isDirectory());
        // An empty name yields the external files directory itself.
        assertEquals(app.getExternalFilesDir(null), InstantWar.getResourcePath(app, ""));
    }

    @Test
    public void imeiIsUnknownUntilTheGameResumes() {
        // Clearing the stored context makes the IMEI lookup return "Unknown"; once the game has
        // started it returns an empty string and no advertising id.
        Platform.appContext = null;
        assertEquals("Unknown", Platform.getDeviceIMEI());
        Device.startGame();
        assertEquals("", Platform.getDeviceIMEI());
        assertNull(Platform.getDeviceAndroidAdvertisingId());
    }
}
