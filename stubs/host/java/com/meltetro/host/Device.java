/*
 * The device's part under Robolectric, shared by the start command and the tests: it installs the
 * key store, runs what the main thread has queued, completes the download manager's requests and
 * plays videos.
 */
package com.meltetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.meltetro.instantwar.InstantWar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public final class Device {
    /** A device as the app is installed on it: an empty key store, nothing received yet. */
    public static void boot() {
        AndroidKeyStoreProvider.install();
        synchronized (NativeGame.calls) {
            NativeGame.calls.clear();
        }
    }

    /** Runs what the main thread has been given so far. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game activity the way Android does and lets its start-up callbacks run. */
    public static InstantWar startGame() {
        InstantWar game = Robolectric.buildActivity(InstantWar.class).setup().get();
        idle();
        return game;
    }

    /** Runs the main thread until the condition holds, while the app's own threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Completes each queued download: fetches it, writes it where the request asked, marks it done
     * (or failed when it cannot be fetched) and broadcasts DOWNLOAD_COMPLETE with its id.
     */
    public static void completeDownloads() {
        completeDownloads(Integer.MAX_VALUE);
    }

    /** Completes the first count queued downloads, in the order they were queued. */
    public static void completeDownloads(int count) {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor running = downloads.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING))) {
            while (count-- > 0 && running.moveToNext()) {
                long id = running.getLong(running.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(downloads)).getRequest(id));
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    byte[] body = in.readAllBytes();
                    Files.write(new File(request.getDestination().getPath()).toPath(), body);
                    request.setTotalSize(body.length);
                    request.setBytesSoFar(body.length);
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    System.out.println("[device] downloaded " + request.getUri());
                } catch (IOException e) {
                    request.setStatus(DownloadManager.STATUS_FAILED);
                    System.out.println("[device] download failed " + request.getUri());
                }
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
        idle();
    }

    /**
     * Plays the video through to its end as the device's media player would: prepared with its
     * duration, the first frame drawn, then completed.
     */
    public static void playVideo(VideoView view, int durationMs) {
        ShadowVideoView video = Shadow.extract(view);
        video.setDuration(durationMs);
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
        if (info != null) {
            info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        idle();
        video.getOnCompletionListener().onCompletion(null);
        idle();
    }
}
