/*
 * A lazily created singleton that caches downloaded videos in a folder on external storage.
 * getVideo reuses a cached file when one named after the source's last path segment exists.
 * Otherwise it starts a background download and reports either the local path or an error through
 * OnVideoGetListener.
 */
package com.calrorel.sdk.domain.media;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public final class MediaManager {

    private final String DOWNLOAD_FOLDER_NAME = "downloads";

    private File downloadsDir;

    /**
     * Double-checked locking. Because the field is volatile, other threads see a fully built
     * instance. The second null check inside the lock stops two racing threads from each creating
     * one.
     */
    private static volatile MediaManager instance = null;
    private static final Object LOCKER = new Object();
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (LOCKER) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }

        return instance;
    }

    public MediaManager() {
        // The folder is created here only if it is missing. mkdir creates just the final directory
        // level.
        downloadsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DOWNLOAD_FOLDER_NAME);
        if (!downloadsDir.isDirectory()) {
            downloadsDir.mkdir();
        }
    }

    public void getVideo(final String source, final OnVideoGetListener listener) {
        // The substring keeps the leading slash, so "a/b/clip.mp4" gives "/clip.mp4" and the path
        // below gets a double slash, which File collapses. A source with no slash makes
        // lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String fileName = source.substring(source.lastIndexOf("/"));

        final File outFile = new File(this.downloadsDir.getAbsolutePath() + "/" + fileName);
        if (outFile.exists()) {
            listener.onSuccess(outFile.getAbsolutePath());
        } else {
            // The task runs on the shared thread pool, so several downloads can proceed in
            // parallel instead of queuing on AsyncTask's serial default executor.
            new DownloadVideoAsyncTask(source, outFile, new OnVideoDownloadListener() {
                @Override
                public void result(String error) {
                    if (error == null) {
                        listener.onSuccess(outFile.getAbsolutePath());
                    } else {
                        // A partial file left by a failed download is removed, so a later call
                        // does not mistake it for a cached video.
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        listener.onFailure(error);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
