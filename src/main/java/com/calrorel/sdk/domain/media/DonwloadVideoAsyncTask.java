package com.calrorel.sdk.domain.media;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public final class DonwloadVideoAsyncTask extends AsyncTask<Void, Void, String> {

    private final String sourceUri;
    private final File outFile;
    private final OnVideoDonwloadListener listener;

    @Override
    protected String doInBackground(Void... voids) {
        return download();
    }

    @Override
    protected void onPostExecute(String error) {
        listener.result(error);
    }

    public DonwloadVideoAsyncTask(String sourceUri, File outFile, OnVideoDonwloadListener listener) {
        this.sourceUri = sourceUri;
        this.outFile = outFile;
        this.listener = listener;
    }

    // Returns null on success, otherwise the error message.
    private String download() {
        try {
            URL url = new URL(sourceUri);
            int file_length = url.openConnection().getContentLength();
            DataInputStream stream = new DataInputStream(url.openStream());
            byte[] buffer = new byte[file_length];
            stream.readFully(buffer);
            stream.close();

            outFile.createNewFile();
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(outFile));
            fos.write(buffer);
            fos.flush();
            fos.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }
}
