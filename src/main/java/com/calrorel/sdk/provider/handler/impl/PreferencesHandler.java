/*
 * Handler the factory picks for Preferable models; it stores the model, but handle does no work
 * and calls no listener method.
 */
package com.calrorel.sdk.provider.handler.impl;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.provider.connector.AbstractConnector;
import com.calrorel.sdk.provider.handler.OperationHandler;

public final class PreferencesHandler implements OperationHandler {

    private BaseModel model;

    public PreferencesHandler(BaseModel baseModel) {
        this.model = baseModel;
    }

    @Override
    public final <T extends AbstractConnector> void handle(DataTransitionListener listener, T connector)
            throws Exception {
    }
}
