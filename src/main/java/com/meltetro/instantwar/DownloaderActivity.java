/*
 * Checks the game's resource pak files against a server manifest, downloads whatever is missing or
 * stale, and then starts the game activity. On a fresh start, startUpdate runs on a worker thread.
 * It clears stray top-level pak/obb files, fetches and caches the manifest, extracts bundled paks,
 * and calls verifyFiles, which enqueues DownloadManager requests for mismatched files and starts a
 * thread that polls download progress once per second. Broadcast extras carrying an "action" code
 * feed onAction, which counts finished downloads and re-verifies once none are active. The
 * download ids and total byte size are saved to preferences in onStop and restored in onCreate
 * whenever DownloadManager still reports active downloads.
 */
package com.meltetro.instantwar;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.meltetro.instantwar.interfaces.IAnalyticsManager;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown while resources are verified or downloaded; it finishes itself once it has started the
 * game activity or given up.
 */
public class DownloaderActivity extends Activity {
    private static final String LOG_TAG = "InstantWarUpdater";
    /**
     * File name appended to the versioned bundle URL when the manifest is fetched.
     */
    private static final String UpdateManifestFile = "update.json";

    /**
     * Set in onStart and cleared in onStop; the DOWNLOAD_FINISHED branch of onAction uses it to
     * decide between verifying and launching now or deferring to onResume.
     */
    public static boolean IsActive;

    DownloadManager mDownloadManager;
    ConnectivityManager mConnectionManager;
    BroadcastReceiver mBroadcastReceiver;
    DownloaderReceiver mDownloaderReceiver;
    /**
     * Cached after the first successful parse, so later getManifest calls skip the network; a
     * failed fetch is not cached.
     */
    JSONObject mManifest;
    IAnalyticsManager mAnalytics;
    /**
     * Sum of the manifest sizes of the files that need downloading; it is the denominator of the
     * progress percentage and the value the poller waits for.
     */
    long mTotalDownloadSize;
    /**
     * Polling thread; whether it is still alive in onStop decides if download state gets
     * persisted.
     */
    Thread mProgressBarUpdater;
    VideoView mVideoView;
    /**
     * Lets onResume tell a return from the background apart from the first resume after onCreate.
     */
    boolean mPaused = false;

    /**
     * Starts empty, so allDownloadsCompleted compares against zero until downloads are enqueued or
     * restored.
     */
    long[] mDownloadIds = new long[]{};
    /**
     * Incremented once per DOWNLOAD_FINISHED action and never reset within the activity's
     * lifetime.
     */
    int mDownloadsCompleted = 0;

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private ProgressBar mProgressBar;
    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG,"DownloaderActivity onCreate");

        InstantWar.enableImmersiveMode(this);
        // Reapplies immersive mode whenever the system bars change visibility, for example after
        // the user swipes them into view.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> InstantWar.enableImmersiveMode(DownloaderActivity.this));

        mConnectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        mAnalytics = Flavor.getAnalytics(this);

        // Attribution callbacks only log each key and value, or the error text; nothing here
        // reacts to the data.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        //appsflyer
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        // The SDK is initialised and started before any download logic, on every creation of this
        // activity.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this.getApplication());

        try {
            // The version name logged here is the same one getPackageVersionName later places in
            // the download URLs.
            Log.i(LOG_TAG, "Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(LOG_TAG, "Version: unknown");
        }

        mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        // Listens for broadcasts whose action is this class's canonical name and passes their
        // extras to onAction, which switches on the int "action".
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAction(intent.getExtras());
            }
        };
        registerReceiver(mBroadcastReceiver, new IntentFilter(DownloaderActivity.class.getCanonicalName()));

        // Also receives the system's download-complete and notification-click broadcasts; both
        // receivers are unregistered in onDestroy.
        mDownloaderReceiver = new DownloaderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(mDownloaderReceiver, filter);
        
        // Paused or running downloads mean an earlier instance already enqueued work, so the ids
        // and total saved in onStop are restored and polling resumes instead of starting over. The
        // launch intent's extras are then handled in case it carried an action code.
        if (hasAnyActiveDownloads()) {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            mDownloadIds = longArrayFromString(prefs.getString("mDownloadIds", "[]"));
            mTotalDownloadSize = prefs.getLong("mTotalDownloadSize", 0);

            initializeDownloadUI();
            runProgressbarThread();
            onAction(getIntent().getExtras());
        }
        else {
            // No download is in progress, so persisted state from an earlier session is dropped
            // before a new update pass. This keeps a later restore from picking up stale ids.
            SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
            e.remove("mDownloadIds");
            e.remove("mTotalDownloadSize");
            e.apply();
            startUpdate();
        }
    }

    /**
     * Runs on a worker thread because it does network reads, file deletion and extraction. With no
     * reachable manifest, the game can start only if the bundle directory already holds files;
     * otherwise the offline message is shown.
     */
    void startUpdate() {
        new Thread(() -> {
            // Only regular files directly in the resource root are removed; the isFile check
            // leaves the bundle subdirectory and its contents alone.
            for (File file : InstantWar.getResourcePath(this, null).listFiles()) {
                if (file.isFile() && (file.getName().endsWith(".pak") || file.getName().endsWith(".obb"))) {
                    file.delete();
                    Log.d(LOG_TAG, "Deleted " + file.getName());
                }
            }

            JSONObject manifest = getManifest();
            if (manifest == null) {
                File bundleDir = InstantWar.getResourcePath(this, "bundle");
                if (bundleDir.exists() && bundleDir.listFiles().length != 0) {
                    Log.e(LOG_TAG, "Patch server is inaccessible.");
                    // A null manifest makes extraction copy every bundled pak, since none can be
                    // ruled out as server-provided.
                    if (extractBundledPakFiles(null)) {
                        startGameActivity();
                    }
                }
                else {
                    showMessage(R.string.download_update_server_offline);
                }
            }
            else {
                // Short-circuit: verification runs only after extraction succeeded. A false result
                // from verifyFiles usually means downloads were enqueued, and the activity stays
                // up to show their progress.
                if (extractBundledPakFiles(manifest) && verifyFiles(true)) {
                    startGameActivity();
                }
            }
        }).start();
    }

    /**
     * The URL has the form <download_update_url>/bundle-<versionName>/update.json.
     */
    JSONObject getManifest() {
        if (mManifest != null) {
            return mManifest;
        }

        String json = "";
        // Up to three reads; the loop stops as soon as readUrl returns non-empty text, and readUrl
        // yields "" on any I/O failure.
        for (int i = 0; i < 3 && json.isEmpty(); i++) {
            json = readUrl(String.format(
                    "%s/bundle-%s/%s",
                    getString(R.string.download_update_url),
                    getPackageVersionName(),
                    UpdateManifestFile));

            // The one-second pause follows the second and third reads only; the first read is
            // never followed by a wait.
            if (i > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "Downloading update manifest failed", e);
                    return null;
                }
            }
        }

        // After three empty reads, parsing "" throws, so null is returned and the next call tries
        // the network again.
        try {
            mManifest = new JSONObject(json);
            return mManifest;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The call in startProgressbarThread passes an ArrayList, so Java picks this more specific
     * overload over the Collection version further down.
     */
    long[] toLongArray(ArrayList<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i]= list.get(i);
        }

        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            InstantWar.enableImmersiveMode(this);
        }
    }

    /**
     * Interrupting the poller makes its sleep throw InterruptedException, which ends its loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG,"DownloaderActivity onDestroy");

        if (mProgressBarUpdater != null) {
            mProgressBarUpdater.interrupt();
        }

        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mDownloaderReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG,"DownloaderActivity onStart");
        IsActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG,"DownloaderActivity onStop");
        IsActive = false;

        // State is saved only while the poller is running, meaning downloads are being tracked.
        // Arrays.toString writes a form such as "[12, 13]", which longArrayFromString parses back
        // in onCreate.
        if (mProgressBarUpdater != null && mProgressBarUpdater.isAlive()) {
            SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
            e.putString("mDownloadIds", Arrays.toString(mDownloadIds));
            e.putLong("mTotalDownloadSize", mTotalDownloadSize);
            e.apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG,"DownloaderActivity onPause");
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG,"DownloaderActivity onResume");
        InstantWar.enableImmersiveMode(this);

        // Returning from the background with nothing active: if any tracked download did not
        // report completion, or none completed at all, recreate runs onCreate again and restarts
        // the update pass. For example, 3 ids and 3 completions launch the game, while 3 ids and 2
        // completions recreate.
        if (mPaused && !hasAnyActiveDownloads()) {
            if (!allDownloadsCompleted() || mDownloadsCompleted == 0) {
                recreate();
                return;
            }
            else {
                startGameActivity();
            }
        }

        // Restarts the looping background video, which the system pauses while the activity is
        // stopped.
        if (mVideoView != null) {
            mVideoView.start();
        }
        mPaused = false;
    }

    /**
     * Extras come either from the launch intent or from a broadcast; a missing "action" key reads
     * as 0, which matches no case.
     */
    protected void onAction(Bundle extras) {
        if (extras == null)
            return;

        switch (extras.getInt("action")) {
            default:
                break;
            // Once nothing is active, verification runs again off the UI thread and enqueues any
            // file that still mismatches; the game starts only if every file checks out.
            case DownloaderActivity.ACTION_DOWNLOAD_CLICKED:
                Log.d(LOG_TAG, "onAction DOWNLOAD_CLICKED");
                if (!hasAnyActiveDownloads()) {
                    new Thread(() -> {
                        if (verifyFiles(true)) {
                            startGameActivity();
                        }
                    }).start();
                }
                break;
            case DownloaderActivity.ACTION_DOWNLOAD_CANCELLED:
                Log.d(LOG_TAG, "onAction DOWNLOAD_CANCELLED");
                finish();
                break;
            // Each completion is counted. When the last active download ends, a visible activity
            // re-verifies without enqueuing, and a mismatch means a file changed after it was
            // downloaded. When the activity is hidden, it finishes if some downloads never
            // completed; otherwise onResume launches the game.
            case DownloaderActivity.ACTION_DOWNLOAD_FINISHED:
                Log.d(LOG_TAG, "onAction DOWNLOAD_FINISHED");
                mDownloadsCompleted ++;

                if (!hasAnyActiveDownloads()) {
                    if (IsActive) {
                        new Thread(() -> {
                            if (verifyFiles(false)) {
                                startGameActivity();
                            }
                            else {
                                runOnUiThread(() -> Toast.makeText(this, "Files were modified during download. Please restart.", Toast.LENGTH_LONG).show());
                                Log.e(LOG_TAG, "Files were modified during download. Quitting.");
                                finish();
                            }
                        }).start();
                    }
                    else if (!allDownloadsCompleted()) {
                        finish();
                    }
                }
                // else: there are still active downloads
                break;
        }
    }

    /**
     * The status filter ORs DownloadManager's bit-flag status values. The query is not limited to
     * mDownloadIds, so any paused or running download of this app counts.
     */
    boolean hasAnyActiveDownloads() {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_RUNNING);
            for (int i = 0; i < 10; i++) {
                try {
                    // A null cursor makes getCount throw NullPointerException, which is caught so
                    // the query is retried up to ten times, 60 ms apart. If every try fails, or an
                    // SQLiteException occurs, the method returns false.
                    Cursor active = mDownloadManager.query(query);
                    try {
                        return active.getCount() > 0;
                    } finally {
                        active.close();
                    }
                }
                catch (NullPointerException ex) {
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // else just try again
                }
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Unexpected error", e);
        }

        return false;
    }

    void showMessage(int res) {
        showMessage(getString(res));
    }

    /**
     * Posts to the UI thread and builds the download layout on first use, so worker threads can
     * report status before any download UI exists.
     */
    void showMessage(String text) {
        runOnUiThread(() -> {
            if (mStatusText == null) {
                initializeDownloadUI();
            }
            mStatusText.setText(text);
        });
    }

    /**
     * Reads the whole response in 1 KB chunks using the platform default charset. Any IOException,
     * including a malformed URL, returns "".
     */
    String readUrl(String urlString) {
        StringBuilder buffer = new StringBuilder();
        InputStreamReader reader = null;
        BufferedReader in = null;
        char[] chars = new char[1024];
        int numRead;
        try {
            URL url = new URL(urlString);
            reader = new InputStreamReader(url.openStream());
            in = new BufferedReader(reader);
            while((numRead = in.read(chars)) > 0) {
                buffer.append(String.copyValueOf(chars, 0, numRead));
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return "";
        } finally {
            // If opening the stream failed, in and reader are still null; the NullPointerException
            // from close is deliberately swallowed along with close errors.
            try {
                in.close();
            } catch(IOException | NullPointerException ignore) {
            }
            try {
                reader.close();
            } catch (IOException | NullPointerException ignore) {
            }
        }

        return buffer.toString();
    }

    /**
     * Returns "" when package info is unavailable, which leaves an empty version segment
     * ("bundle-/") in the URLs built from it.
     */
    String getPackageVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.toString());
            return "";
        }
    }

    // Extracts the bundled pak files that are not listed in the manifest.
    boolean extractBundledPakFiles(JSONObject manifest) {
        // The 10 MB copy buffer is allocated once per call and reused for every extracted file.
        final int BUFFER_SIZE = 10 * 1024 * 1024;
        File destDir = InstantWar.getResourcePath(this, "bundle");

        String[] bundledFiles;
        try {
            // Lists only top-level asset names; pak files in asset subfolders are not considered.
            bundledFiles = getAssets().list("");
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Failed extracting bundled assets.", e);
            showMessage(R.string.download_unexpected_error);
            return false;
        }

        try {
            byte[] buf = new byte[BUFFER_SIZE];
            for (String file : bundledFiles) {
                if (file.endsWith(".pak")) {
                    boolean inManifest = false;
                    // If the manifest cannot be read, inManifest stays false, so the bundled file
                    // is extracted.
                    if (manifest != null) {
                        // Check whether the bundled file is also part of the manifest.
                        try {
                            JSONArray files = manifest.getJSONArray("files");
                            if (files != null) {
                                for (int i = 0; i < files.length(); i++) {
                                    JSONObject entry = files.getJSONObject(i);
                                    if (entry != null && file.equals(entry.getString("name"))) {
                                        inManifest = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (inManifest) {
                        // make sure to skip this file, pak files listed in the manifest will be downloaded from the server
                        continue;
                    }

                    // Compares the four bytes at offset 8 of the asset and of the extracted copy.
                    // verifyFiles reads the same four bytes as the file's hash.
                    byte[] srcSample = new byte[4];
                    byte[] dstSample = new byte[4];
                    InputStream fromAsset = getAssets().open(file);
                    fromAsset.skip(8);
                    fromAsset.read(srcSample);
                    // Rewinds the asset to its start, so the copy below writes the whole file
                    // rather than continuing after the sampled bytes.
                    fromAsset.reset();

                    File destFile = new File(destDir, file);
                    // available() serves as the asset's size, and the extracted copy's sample is
                    // read only when its length matches.
                    if (destFile.exists() && destFile.length() == fromAsset.available()) {
                        FileInputStream destStream = new FileInputStream(destFile);
                        destStream.skip(8);
                        destStream.read(dstSample);
                        destStream.close();
                    }

                    // A differing sample deletes and rewrites the whole file; a match leaves the
                    // existing copy untouched.
                    if (!Arrays.equals(srcSample, dstSample)) {
                        destFile.delete();
                        FileOutputStream toFile = new FileOutputStream(destFile);
                        int length;
                        while ((length = fromAsset.read(buf)) > 0) {
                            toFile.write(buf, 0, length);
                        }
                        toFile.close();
                        Log.d(LOG_TAG, "Extracted " + file);
                    }
                    //else: file already extracted
                    fromAsset.close();
                }
            }
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Failed extracting bundled assets.", e);
            showMessage(R.string.download_unexpected_error);
            return false;
        }
        return true;
    }

    // Verifies files in the bundle directory are unmodified and up-to-date.
    boolean verifyFiles(boolean enqueueNotMatching) {
        // Returns true only when every manifest entry exists with the listed size and hash.
        // enqueueNotMatching chooses between scheduling downloads and merely reporting a mismatch.
        JSONObject manifest = getManifest();
        if (manifest == null) {
            return false;
        }

        String bundlePath = InstantWar.getResourcePath(this, "bundle").getAbsolutePath();

        // Collects bundled pak names plus every manifest name; any other .pak in the bundle
        // directory is deleted further down.
        ArrayList<String> validFiles = new ArrayList<>();
        String[] bundledFiles;
        try {
            bundledFiles = getAssets().list("");
            for (String f : bundledFiles) {
                if (f.endsWith(".pak")) {
                    validFiles.add(f);
                }
            }
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Failed enumerating bundled assets.", e);
            showMessage(R.string.download_unexpected_error);
            return false;
        }

        long totalSize = 0;
        ArrayList<Long> downloadIds = new ArrayList<>();
        try {
            JSONArray files = manifest.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = files.getJSONObject(i);
                String fileName = entry.getString("name");
                int length = entry.getInt("size");
                long hash = entry.getLong("hash");

                validFiles.add(fileName);

                File file = new File(bundlePath, fileName);
                // The size is checked first, and the hash bytes are read only when the size
                // already matches.
                boolean ok = file.exists() && file.length() == length;

                if (ok) {
                    byte[] buffer = new byte[4];
                    try {
                        FileInputStream f = new FileInputStream(file);
                        f.skip(8);
                        f.read(buffer);
                        f.close();

                        // Assembles the four bytes little-endian. For bytes 01 02 03 04, j runs
                        // 3→0, giving 04, 0403, 040302, then 0x04030201. The & 0xFF stops negative
                        // bytes from sign-extending, so the value stays within 0..2^32-1.
                        long value = 0;
                        for (int j = buffer.length-1; j >= 0; j--) {
                            value = (value << 8) | (buffer[j] & 0xFF);
                        }

                        ok = (value == hash);
                    }
                    catch (IOException e) {
                        ok = false;
                    }
                }

                // Every mismatched file adds its manifest size to totalSize even without
                // enqueuing, which makes the method return false.
                if (!ok){
                    totalSize += length;
                    if (enqueueNotMatching) {
                        // The stale copy is removed before enqueuing so the download writes to the
                        // same destination path.
                        file.delete();

                        showMessage(R.string.download_updating);

                        // Built the same way as the manifest URL, with the file name in place of
                        // update.json.
                        Uri url = Uri.parse(String.format(
                                "%s/bundle-%s/%s",
                                getString(R.string.download_update_url),
                                getPackageVersionName(),
                                fileName));
                        DownloadManager.Request request = new DownloadManager.Request(url);
                        // The download is written straight into the bundle directory under the
                        // manifest name, where the next verification looks for it.
                        request.setDestinationUri(new Uri.Builder().scheme("file").path(bundlePath).appendPath(fileName).build());
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        request.setTitle(String.format("%s (%s)", getString(R.string.app_name), fileName));
                        request.setDescription(fileName);
                        downloadIds.add(mDownloadManager.enqueue(request));

                        Bundle b = new Bundle();
                        b.putString("file", fileName);
                        mAnalytics.logEvent("DLC_download_start", b);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON error", e);
            showMessage(R.string.download_unexpected_error);
            return false;
        }

        // Remove obsolete files from the bundle folder.
        for (File file : new File(bundlePath).listFiles()) {
            if (file.getName().endsWith(".pak") && !validFiles.contains(file.getName())) {
                file.delete();
                Log.d(LOG_TAG, "Deleted " + file.getName());
            }
        }

        if (totalSize == 0) {
            return true;
        }

        // The poller starts only when downloads were actually enqueued; otherwise false is
        // returned with nothing scheduled.
        if (enqueueNotMatching) {
            startProgressbarThread(totalSize, downloadIds);
        }
        return false;
    }

    /**
     * Waits up to 500 ms for an earlier poller to end, then interrupts it. This happens before the
     * shared ids and total that the poller reads on each pass are replaced.
     */
    private void startProgressbarThread(long totalSize, ArrayList<Long> downloadIds) {
        if (mProgressBarUpdater != null && mProgressBarUpdater.isAlive()) {
            try {
                mProgressBarUpdater.join(500);
                if (mProgressBarUpdater.isAlive()) {
                    mProgressBarUpdater.interrupt();
                }
            } catch (InterruptedException ignore) {
            }
        }

        mDownloadIds = toLongArray(downloadIds);
        mTotalDownloadSize = totalSize;

        runProgressbarThread();
    }

    void runProgressbarThread() {
        // Once per second, sums bytes downloaded across the tracked ids and sets progress to bytes
        // / total * 100; for example, 30 MB of 120 MB gives 25. The thread ends when the sum
        // equals the total, on interrupt, or on an SQLiteException.
        mProgressBarUpdater = new Thread(() -> {
            try {
                while (true) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(mDownloadIds);

                    Cursor cursor = mDownloadManager.query(query);
                    // Polling skips the update while mProgressBar is null, which lasts until the
                    // layout is built, usually by the first showMessage call.
                    if (cursor != null && mProgressBar != null) {
                        try {
                            long bytesSoFar = 0;
                            if (cursor.moveToFirst()) {
                                do {
                                    bytesSoFar += cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                } while (cursor.moveToNext());
                            }

                            double progress = ((double) bytesSoFar / mTotalDownloadSize) * 100D;
                            runOnUiThread(() -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    mProgressBar.setProgress((int) progress, true);
                                } else {
                                    mProgressBar.setProgress((int) progress);
                                }
                            });

                            // Picks the status text: updating while mobile or Wi-Fi is connected,
                            // otherwise waiting for network.
                            NetworkInfo mobileNetwork = mConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo wifiNetwork = mConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if ((mobileNetwork != null && mobileNetwork.isConnected()) ||
                                    (wifiNetwork != null && wifiNetwork.isConnected())) {
                                showMessage(R.string.download_updating);
                            }
                            else {
                                showMessage(R.string.waiting_for_network);
                            }

                            // Exact equality, so manifest sizes must equal the byte counts
                            // DownloadManager reports for the loop to stop on its own.
                            if (bytesSoFar == mTotalDownloadSize) {
                                break;
                            }
                        } finally {
                            cursor.close();
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }

                    Thread.sleep(1000);
                }
            } catch (InterruptedException ignore) {
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Unexpected error", e);
            }
        });
        mProgressBarUpdater.start();
    }

    /**
     * Can be called from worker threads as well. finish() removes this activity, so Back does not
     * return to the downloader.
     */
    void startGameActivity() {
        Log.d(LOG_TAG,"startGameActivity");
        Intent i = new Intent(this, InstantWar.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        safedk_DownloaderActivity_startActivity_6e87372abe444f96af59e251d04d5f64(this, i);
        finish();
    }

    private void initializeDownloadUI() {
        // Replaces the content with the downloader layout: a progress bar, status text and a
        // looping background video.
        setContentView(R.layout.obb_downloader);

        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        mStatusText = findViewById(R.id.statusText);
        View dashboard = findViewById(R.id.downloaderView);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mVideoView = findViewById(R.id.videoView);

        // Restarting on completion makes the video loop for as long as the layout is shown.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        Uri videoUri = Uri.parse("android.resource://");
        mVideoView.setVideoURI(videoUri);
        mVideoView.requestFocus();
        mVideoView.start();

        dashboard.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty collection gives a zero-length array; otherwise each Long is unboxed in
     * iteration order.
     */
    public static long[] toLongArray(Collection<Long> list) {
        if (list == null || list.size() == 0) {
            return new long[0];
        }

        long[] result = new long[list.size()];
        int i = 0;
        for (Long l : list) {
            result[i++] = l;
        }

        return result;
    }

    /**
     * Parses the form written by Arrays.toString, such as "[5, 7]" to {5, 7}. Input without the
     * brackets gives an empty array, and an entry that is not a number is stored as -1 and logged.
     */
    private static long[] longArrayFromString(String values) {
        if (!values.startsWith("[") || !values.endsWith("]")) {
            return new long[0];
        }

        values = values.substring(1, values.length() - 1);
        String[] idStrings = values.split(",");
        long[] ids = new long[idStrings.length];
        for (int i = 0; i < idStrings.length; i++) {
            try {
                ids[i] = Long.parseLong(idStrings[i].trim());
            }
            catch (NumberFormatException e) {
                Log.e(LOG_TAG, String.format("Invalid number \"%s\" in \"%s\".", idStrings[i], values));
                ids[i] = -1;
            }
        }

        return ids;
    }

    /**
     * Compares counts only, so it holds whenever the number of finished actions equals the number
     * of tracked ids.
     */
    boolean allDownloadsCompleted() {
        return mDownloadsCompleted == mDownloadIds.length;
    }

    /**
     * Codes carried in the "action" extra and matched in onAction's switch.
     */
    public static final int ACTION_DOWNLOAD_CLICKED = -1144657630;
    public static final int ACTION_DOWNLOAD_CANCELLED = -1144657631;
    public static final int ACTION_DOWNLOAD_FINISHED = -1144657632;

    /**
     * Logs the call, ignores a null intent, and otherwise starts the activity through the given
     * instance.
     */
    public static void safedk_DownloaderActivity_startActivity_6e87372abe444f96af59e251d04d5f64(DownloaderActivity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/meltetro/instantwar/DownloaderActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
        activity.startActivity(intent);
    }
}
