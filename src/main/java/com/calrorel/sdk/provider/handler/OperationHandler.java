/*
 * One step of work on a model, run against a connector and reporting through a listener.
 */
package com.calrorel.sdk.provider.handler;

import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.provider.connector.AbstractConnector;

public interface OperationHandler {

    <T extends AbstractConnector> void handle(DataTransitionListener listener, T connector) throws Exception;
}
