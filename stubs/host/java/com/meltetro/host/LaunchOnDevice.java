/*
 * The device's part of the start command: launches DownloaderActivity as the launcher icon does,
 * completes its downloads, launches InstantWar from the intent the launcher sends, and prints what
 * each screen shows (the progress bar once the downloads are complete); the native game stand-in
 * prints what it receives.
 */
package com.meltetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltetro.instantwar.DownloaderActivity;
import com.meltetro.instantwar.InstantWar;
import com.meltetro.instantwar.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchOnDevice {
    @Test
    public void launch() throws InterruptedException {
        Device.boot();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<DownloaderActivity> launcher = Robolectric.buildActivity(DownloaderActivity.class, launcherIntent).setup();
        DownloaderActivity activity = launcher.get();
        System.out.println("[screen] DownloaderActivity");

        String shown = "";
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            Device.idle();
            TextView status = activity.findViewById(R.id.statusText);
            if (status != null && !status.getText().toString().equals(shown)) {
                shown = status.getText().toString();
                System.out.println("[screen] DownloaderActivity: " + shown);
                if (shown.equals(app.getString(R.string.download_update_server_offline))) {
                    return;
                }
            }
            // Robolectric's DownloadManager does no downloading, so each pass finishes the queued
            // downloads itself: it fetches each one, writes the file, sets its status and
            // broadcasts DOWNLOAD_COMPLETE, work Android's DownloadManager does in the background.
            Device.completeDownloads();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        Thread progressUpdater = ReflectionHelpers.getField(activity, "mProgressBarUpdater");
        if (bar != null && progressUpdater != null) {
            progressUpdater.join(3000);
            Device.idle();
            System.out.println("[screen] DownloaderActivity: progress " + bar.getProgress() + "%");
        }
        System.out.println("[device] bundle/ holds " + Arrays.toString(InstantWar.getResourcePath(app, "bundle").list()));
        System.out.println("[device] launcher sent " + next);
        launcher.pause().stop().destroy();

        // Robolectric does not start the next activity itself, so InstantWar is built here from
        // the intent the downloader screen sent.
        InstantWar game = Robolectric.buildActivity(InstantWar.class, next).setup().get();
        Device.idle();
        System.out.println("[screen] InstantWar: the SDL surface (the native game is not here), system UI flags 0x"
                + Integer.toHexString(game.getWindow().getDecorView().getSystemUiVisibility()));
        System.out.println("[device] bundle/ holds " + Arrays.toString(InstantWar.getResourcePath(app, "bundle").list()));
        for (String tag : new String[]{"FirebaseAnalytics", "AppsFlyer"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                System.out.println("[" + tag + "] " + item.msg);
            }
        }
    }
}
