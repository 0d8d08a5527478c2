/*
 * Downloads a video from a URL into a file off the main thread, then hands the listener the
 * outcome on the main thread. AsyncTask passes the string that download returns from
 * doInBackground to onPostExecute, so the listener gets exactly that value: null for a whole file,
 * or a non-null error text.
 */
package com.calrorel.sdk.domain.media;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public final class DownloadVideoAsyncTask extends AsyncTask<Void, Void, String> {

    private final String sourceUri;
    private final File outFile;
    private final OnVideoDownloadListener listener;

    @Override
    protected String doInBackground(Void... voids) {
        return download();
    }

    @Override
    protected void onPostExecute(String error) {
        listener.result(error);
    }

    public DownloadVideoAsyncTask(String sourceUri, File outFile, OnVideoDownloadListener listener) {
        this.sourceUri = sourceUri;
        this.outFile = outFile;
        this.listener = listener;
    }

    // Returns null on success, otherwise the error message.
    private String download() {
        File partFile = null;
        try {
            URL url = new URL(sourceUri);
            // This length comes from a separate connection from the stream opened on the next
            // line. getContentLength gives -1 when the length is unknown or larger than an int,
            // which selects the read-to-end branch.
            int fileLength = url.openConnection().getContentLength();
            DataInputStream stream = new DataInputStream(url.openStream());
            byte[] buffer;
            try {
                if (fileLength < 0) {
                    // No Content-Length (e.g. a chunked answer): read up to the end of the stream.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = stream.read(chunk)) != -1) bytes.write(chunk, 0, n);
                    buffer = bytes.toByteArray();
                } else {
                    // The whole body is held in memory before anything is written. readFully
                    // throws EOFException if the stream ends before fileLength bytes, so a cut-off
                    // body fails instead of being saved.
                    buffer = new byte[fileLength];
                    stream.readFully(buffer);
                }
            } finally {
                stream.close();
            }

            // Written beside the target and renamed once whole, so outFile never holds a part.
            partFile = File.createTempFile("video", ".part", outFile.getParentFile());
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(partFile));
            try {
                fos.write(buffer);
                fos.flush();
            } finally {
                fos.close();
            }
            // renameTo reports failure by returning false, not by throwing. The exception sends
            // that case to the catch, where the part file is deleted.
            if (!partFile.renameTo(outFile)) throw new IOException("cannot rename " + partFile);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // partFile is still null when the failure came before the temp file existed, such as a
            // malformed URL or a read error.
            if (partFile != null) partFile.delete();
            // Some exceptions carry no message. toString still gives the class name, so a failure
            // never reaches the listener as null, which would read as success.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }
}
