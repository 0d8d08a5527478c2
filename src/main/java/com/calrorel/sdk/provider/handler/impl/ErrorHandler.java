/*
 * Fallback handler the factory returns for unrecognized models; handle does nothing, and the
 * listener is never called.
 */
package com.calrorel.sdk.provider.handler.impl;

import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.provider.connector.AbstractConnector;
import com.calrorel.sdk.provider.handler.OperationHandler;

public final class ErrorHandler implements OperationHandler {

    @Override
    public final <T extends AbstractConnector> void handle(DataTransitionListener listener, T connector)
            throws Exception {
    }
}
