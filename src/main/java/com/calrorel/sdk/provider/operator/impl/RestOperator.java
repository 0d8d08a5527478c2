/*
 * Bundles what a REST transaction needs: an HttpConnector built from the weak context and the
 * caller's result listener. ProviderManager creates one per transaction and passes both fields to
 * the handler that OperationHandlerFactory picks for the model.
 */
package com.calrorel.sdk.provider.operator.impl;

import android.content.Context;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.provider.connector.rest.HttpConnector;
import com.calrorel.sdk.provider.operator.AbstractOperator;

import java.lang.ref.WeakReference;

public final class RestOperator extends AbstractOperator<BaseModel> {
	public HttpConnector httpConnector; // HTTP connector
    public DataTransitionListener transitionListener; // common transaction listener - result callback

    // constructor
    public RestOperator(WeakReference<Context> context, DataTransitionListener listener){
        this.httpConnector = new HttpConnector(context);
        this.transitionListener = listener;
    }
}
