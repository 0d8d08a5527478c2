/*
 * Holds one process-wide OkHttp client, configured once in the private constructor with protocols
 * and timeouts, and handed out through a lazily created singleton. HttpConnector reads the public
 * httpClient and protocols fields to send every request. Request.Builder instances come from the
 * static request method, so callers never touch OkHttp construction directly.
 */
package com.calrorel.sdk.provider.client.rest;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.calrorel.sdk.provider.client.AbstractClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HttpClient extends AbstractClient<WeakReference<Context>, OkHttpClient> {

    private static final String TAG = HttpClient.class.getCanonicalName();

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile HttpClient client;
    private static final Object LOCKER = new Object();

    public final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Handed to the OkHttpClient by HttpConnector before each call; OkHttp rejects a protocol list
     * that lacks HTTP_1_1.
     */
    public final List<Protocol> protocols = new ArrayList<>();

    private HttpClient() {
        protocols.add(Protocol.HTTP_1_1);
        protocols.add(Protocol.HTTP_2);
        protocols.add(Protocol.SPDY_3);
        // These timeouts apply to every request through the shared client; writes get five minutes
        // against thirty seconds for connect and read.
        httpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30L, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(5L, TimeUnit.MINUTES);
    }

    public static HttpClient getInstance() {
        if (client == null) {
            synchronized (LOCKER) {
                // Checked again under the lock so two threads that both saw null still create only
                // one instance.
                if (client == null)
                    client = new HttpClient();
            }
        }
        return client;
    }

    /**
     * A fresh builder per call, so no request state is shared between callers.
     */
    public static Request.Builder request() {
        return new Request.Builder();
    }
}
