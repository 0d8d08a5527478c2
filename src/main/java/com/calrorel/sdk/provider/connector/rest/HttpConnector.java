/*
 * Sends HTTP requests asynchronously through the shared HttpClient singleton. Each connector keeps
 * the context reference it was built with and fetches the singleton at construction.
 */
package com.calrorel.sdk.provider.connector.rest;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.calrorel.sdk.provider.client.rest.HttpClient;
import com.calrorel.sdk.provider.connector.AbstractConnector;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class HttpConnector extends AbstractConnector<HttpClient, WeakReference<Context>> {

    private static final String TAG = HttpConnector.class.getCanonicalName();

    private WeakReference<Context> context;

    private HttpClient httpClient;

    public HttpConnector(WeakReference<Context> context) {
        this.context = context;
        this.httpClient = HttpClient.getInstance();
    }

    /**
     * The protocol list is set on the shared OkHttpClient on every call, so the change affects all
     * users of that client. enqueue returns at once, and OkHttp invokes the callback later on one
     * of its own worker threads.
     */
    public final void sendRequestAsync(Request request, Callback callback) throws IOException {
        httpClient.httpClient
                .setProtocols(httpClient.protocols)
                .newCall(request)
                .enqueue(callback);
    }
}
