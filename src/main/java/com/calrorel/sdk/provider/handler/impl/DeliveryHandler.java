/*
 * Sends the mediation requests for a model and returns their results through a
 * DataTransitionListener. The factory builds it with the model, and handle must then be given an
 * HttpConnector. handle switches on the model's transaction type and builds either an init
 * request, with header values taken from an InitRequestDto, or an ad request, a GET whose query
 * carries AdRequestDto fields. Both requests are enqueued, and the JSON response body is
 * deserialized into an AdResponseDto for the listener.
 */
package com.calrorel.sdk.provider.handler.impl;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.mediation.request.AdRequestDto;
import com.calrorel.sdk.model.dto.provider.mediation.request.InitRequestDto;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.util.common.SerializationUtil;
import com.calrorel.sdk.provider.client.rest.HttpClient;
import com.calrorel.sdk.provider.connector.AbstractConnector;
import com.calrorel.sdk.provider.connector.rest.HttpConnector;
import com.calrorel.sdk.provider.handler.OperationHandler;

import java.io.IOException;

public final class DeliveryHandler implements OperationHandler {

    private HttpConnector httpConnector;
    /**
     * Assigned on each handle call, so it holds whichever listener was passed last.
     */
    DataTransitionListener listener;
    private BaseModel model;

    public DeliveryHandler(BaseModel baseModel) {
        this.model = baseModel;
    }

    @Override
    public final <T extends AbstractConnector> void handle(DataTransitionListener listener, T connector) throws IOException {
        // Throws ClassCastException if the connector is not an HttpConnector.
        this.httpConnector = (HttpConnector) connector;
        this.listener = listener;

        BaseModel model = this.model;

        // Only REST_API_INIT and REST_API_AD send a request; any other type falls out of the
        // switch without calling the listener.
        switch (model.getTransactionType()) {
            case REST_API_INIT:
                Log.d("API_A", "sendInitRequest");

                httpConnector.sendRequestAsync(
                        HttpClient.request()
                                .url(((InitRequestDto) model).url)
                                .addHeader("XAirAdsPubId-0829", ((InitRequestDto) model).publisherId)
                                .addHeader("XAirAdsAppId-1364", ((InitRequestDto) model).publisherId)
                                .build(), new Callback() {
                            // On a transport failure the listener gets INVALID_INIT_PROCEDURE with
                            // the exception message.
                            @Override
                            public final void onFailure(Request request, IOException e) {
                                listener.onError(AErrorCode.INVALID_INIT_PROCEDURE, e.getMessage());
                                handleException();
                            }

                            @Override
                            public final void onResponse(Response response) throws IOException {
                                // string() reads the whole body and closes it; the text is
                                // deserialized no matter what the HTTP status is.
                                listener.onSuccess(SerializationUtil.deserializeObject(response.body().string(), AdResponseDto.class));
                            }
                        });
                break;


            case REST_API_AD:
                Log.d("API_A", "sendAdRequest");

                // addQueryParameter percent-encodes each value, so fields can hold spaces or
                // reserved characters.
                HttpUrl.Builder httpBuilder =
                        HttpUrl.parse(((AdRequestDto) model).url).newBuilder();
                httpBuilder.addQueryParameter("publisherId", ((AdRequestDto) model).publisherId);
                httpBuilder.addQueryParameter("appId", ((AdRequestDto) model).appId);
                httpBuilder.addQueryParameter("orientation", ((AdRequestDto) model).orientation);
                // formatType is turned into text with String.valueOf before it is added, and a
                // null field would become the text "null".
                httpBuilder.addQueryParameter("formatType", String.valueOf(((AdRequestDto) model).formatType));
                httpBuilder.addQueryParameter("countryCode", ((AdRequestDto) model).countryCode);
                httpBuilder.addQueryParameter("connectionType", ((AdRequestDto) model).connectionType);
                httpBuilder.addQueryParameter("deviceType", ((AdRequestDto) model).deviceType);
                httpBuilder.addQueryParameter("deviceId", ((AdRequestDto) model).deviceId);
                httpBuilder.addQueryParameter("sdkVersion", ((AdRequestDto) model).sdkVersion);
                HttpUrl url = httpBuilder.build();
                System.out.println("*** HTTP URL: " + url.toString());

                httpConnector.sendRequestAsync(
                        HttpClient.request()
                                .url(url)
                                .get()
                                .build(), new Callback() {
                            @Override
                            public final void onFailure(Request request, IOException e) {
                                listener.onError(AErrorCode.SERVER_ERROR, e.getMessage());
                                Log.e("API_A", "handleException" + e.getMessage());
                                handleException();
                            }

                            @Override
                            public final void onResponse(final  Response response) throws IOException {
                               try {
                                   listener.onSuccess(SerializationUtil.deserializeObject(response.body().string(), AdResponseDto.class));
                               }
                               catch (Exception e) {
                                   listener.getAdManager().onFailed(e.getMessage(), AErrorCode.NO_FILL);
                               }
                            }
                        });
                break;

        }

        // Runs right after the request is queued, before any callback, so it does not mean an
        // error happened.
        Log.d("API_A", "handleException");
    }

    /**
     * Only writes a debug log line; the failure callbacks call it after notifying the listener.
     */
    public static void handleException() {
        Log.d("API_A", "handleException");
    }
}
