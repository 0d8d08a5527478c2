/*
 * Fires a tracking GET to the URL of a TrackingRequestDto and does not wait for the result. handle
 * needs an HttpConnector and stores it together with the listener. No outcome is passed back to
 * the listener; a failure is only logged, and a successful response is discarded.
 */
package com.calrorel.sdk.provider.handler.impl;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.tracking.TrackingRequestDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.provider.client.rest.HttpClient;
import com.calrorel.sdk.provider.connector.AbstractConnector;
import com.calrorel.sdk.provider.connector.rest.HttpConnector;
import com.calrorel.sdk.provider.handler.OperationHandler;

import java.io.IOException;

public final class TrackingHandler implements OperationHandler {

    private BaseModel model;
    private HttpConnector httpConnector;
    private DataTransitionListener listener;

    public TrackingHandler(BaseModel baseModel) {
        this.model = baseModel;
    }

    @Override
    public final <T extends AbstractConnector> void handle(DataTransitionListener listener, T connector)
            throws Exception {
        // A connector of another type makes this cast throw ClassCastException before any request
        // is sent.
        this.httpConnector = (HttpConnector) connector;
        this.listener = listener;

        // The URL is parsed and rebuilt with no changes, which turns the model's string into the
        // HttpUrl form the request builder accepts.
        HttpUrl.Builder httpBuilder =
                HttpUrl.parse(((TrackingRequestDto) model).url).newBuilder();
        HttpUrl url = httpBuilder.build();
        System.out.println("*** TRACKING: " + url.toString());
        // Enqueued on OkHttp's threads; handle returns before the request finishes.
        httpConnector.sendRequestAsync(
                HttpClient.request()
                        .url(url)
                        .get()
                        .build(), new Callback() {
                    @Override
                    public final void onFailure(Request request, IOException e) {
                        // Only logs, so a lost tracking hit leaves no trace except the log line.
                        Log.e("API_A","handleException" + e.getMessage());

                    }

                    // The response is not used; its body is closed to release the connection.
                    @Override
                    public final void onResponse(Response response) throws IOException {
                        response.body().close();
                    }
                });
    }

}
