/*
 * Exercises the pack downloader screen against a local patch server process, checking which pack
 * files it fetches, how it reports progress, and when it hands off to the game. The server is
 * started lazily before each test, kept across tests while alive, and destroyed once after the
 * class. Each test launches the activity through `launch()`, which keeps the controller in
 * `launcher` so `@After` can pause, stop and destroy it. Tests then wait on request counts, status
 * text or started intents through the `Device` helpers before asserting on files on disk and on
 * logged analytics.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltetro.host.Device;
import com.meltetro.host.PatchServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {
    /**
     * Reference copies of the served packs; tests compare downloaded files to these and use their
     * byte lengths to compute expected progress.
     */
    private static final File SERVED = new File("stubs/patch-server/bundle-1.0/units.pak");
    private static final File SERVED_MAPS = new File("stubs/patch-server/bundle-1.0/maps.pak");
    /**
     * Shared by every test and recreated in `serve()` when a test has destroyed it, as the failure
     * and offline tests do.
     */
    private static Process server;

    private final Context app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    private ActivityController<DownloaderActivity> launcher;

    @Before
    public void serve() throws Exception {
        Device.boot();
        if (server == null || !server.isAlive()) {
            server = PatchServer.start();
        }
    }

    @After
    public void close() {
        if (launcher != null) {
            // Runs the remaining lifecycle so one test's activity is torn down before the next
            // starts.
            launcher.pause().stop().destroy();
        }
    }

    @AfterClass
    public static void stopServing() {
        // Not null here, since every `@Before` run starts or keeps a live server.
        server.destroy();
    }

    private File bundled(String name) {
        return new File(InstantWar.getResourcePath(app, "bundle"), name);
    }

    private DownloaderActivity launch() {
        launcher = Robolectric.buildActivity(DownloaderActivity.class).setup();
        return launcher.get();
    }

    private static int requests(DownloadManager downloads) {
        return shadowOf(downloads).getRequestCount();
    }

    private Intent gameStartedBy(DownloaderActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda store the intent, because captured locals must be
        // effectively final.
        Device.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private String status(DownloaderActivity activity) {
        TextView text = activity.findViewById(R.id.statusText);
        // Falls back to an empty string when the view is absent, so the `equals` checks inside
        // waits never throw.
        return text != null ? text.getText().toString() : "";
    }

    @Test
    public void missingPaksAreDownloadedVerifiedAndThenTheGameStarts() throws Exception {
        DownloaderActivity activity = launch();
        // Two requests are expected, one each for units.pak and maps.pak; base.pak is not
        // requested and must already exist on disk.
        Device.waitFor(() -> requests(downloads) == 2);
        Device.waitFor(() -> status(activity).equals(app.getString(R.string.download_updating)));
        assertTrue(bundled("base.pak").exists());
        ProgressBar bar = activity.findViewById(R.id.progressBar);

        // Finishing only the first download should move the bar to that file's share of all bytes.
        // For example, with 300 and 100 bytes the share is (int) (100.0 * 300 / 400) = 75.
        Device.completeDownloads(1);
        int share = (int) (100.0 * SERVED.length() / (SERVED.length() + SERVED_MAPS.length()));
        Device.waitFor(() -> bar.getProgress() == share);
        Device.completeDownloads();
        Intent game = gameStartedBy(activity);
        // Waits for the progress updater thread to end, so its last update cannot race the 100%
        // check after the queued UI work runs.
        Device.waitFor(() -> !activity.mProgressBarUpdater.isAlive());
        Device.idle();
        assertEquals(100, bar.getProgress());

        assertEquals(InstantWar.class.getName(), game.getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(bundled("units.pak").toPath()));
        assertTrue(activity.isFinishing());
        assertTrue(InstantWarTest.log("FirebaseAnalytics").contains("DLC_download_finish file=units.pak"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks that a notification was posted under the id the activity uses.
        assertNotNull(shadowOf(notifications).getNotification(-1144657633));
    }

    @Test
    public void withAllFilesCurrentTheGameStartsAtOnce() throws Exception {
        // Copying the served files exactly makes both local hashes match, so no download should be
        // queued.
        Files.copy(SERVED.toPath(), bundled("units.pak").toPath());
        Files.copy(SERVED_MAPS.toPath(), bundled("maps.pak").toPath());

        gameStartedBy(launch());
        assertEquals(0, requests(downloads));
    }

    @Test
    public void localCopyWithAnotherHashIsFetchedAgain() throws Exception {
        byte[] stale = Files.readAllBytes(SERVED.toPath());
        // Flipping one bit keeps the length but changes the hash, so the file must be treated as
        // stale.
        stale[9] ^= 0x01;
        Files.write(bundled("units.pak").toPath(), stale);

        launch();
        Device.waitFor(() -> requests(downloads) == 2);
        // The stale copy is deleted once the fresh download is queued.
        assertFalse(bundled("units.pak").exists());
    }

    @Test
    public void failedDownloadCancelsTheLauncher() throws Exception {
        DownloaderActivity activity = launch();
        Device.waitFor(() -> requests(downloads) == 2);
        // The server is killed only after both requests are queued, and `waitFor` makes sure it
        // has exited before the downloads complete and fail.
        server.destroy();
        server.waitFor();

        Device.completeDownloads();
        Device.waitFor(activity::isFinishing);
        assertTrue(InstantWarTest.log("FirebaseAnalytics").contains("DLC_download_cancel"));
    }

    @Test
    public void notificationClickBringsTheLauncherBackWhenItIsNotInFront() throws Exception {
        DownloaderActivity activity = launch();
        Device.waitFor(() -> requests(downloads) == 2);
        launcher.pause().stop();

        // The click arrives while the activity is stopped, which should relaunch it with the click
        // action.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        Device.idle();

        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloaderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(DownloaderActivity.ACTION_DOWNLOAD_CLICKED, again.getIntExtra("action", 0));
        // Brings the activity back to resumed so the `@After` teardown runs from a normal state.
        launcher.start().resume();
    }

    @Test
    public void serverDownUsesTheBundleOrSaysItIsOffline() throws Exception {
        server.destroy();
        server.waitFor();

        DownloaderActivity first = launch();
        Device.waitFor(() -> status(first).equals(app.getString(R.string.download_update_server_offline)));
        // The first controller is torn down here because the next `launch()` replaces `launcher`.
        launcher.pause().stop().destroy();

        // A one-byte base.pak differs from the asset; the second launch must restore it from the
        // asset and start the game without the server.
        Files.write(bundled("base.pak").toPath(), new byte[]{0});
        DownloaderActivity second = launch();
        assertEquals(InstantWar.class.getName(), gameStartedBy(second).getComponent().getClassName());
        assertArrayEquals(app.getAssets().open("base.pak").readAllBytes(), Files.readAllBytes(bundled("base.pak").toPath()));
    }
}
