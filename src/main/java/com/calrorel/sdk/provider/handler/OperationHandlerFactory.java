/*
 * Chooses the handler for a model from the marker interface it implements.
 */
package com.calrorel.sdk.provider.handler;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.Deliverable;
import com.calrorel.sdk.model.dto.provider.Preferable;
import com.calrorel.sdk.model.dto.provider.Trackable;
import com.calrorel.sdk.provider.handler.impl.DeliveryHandler;
import com.calrorel.sdk.provider.handler.impl.ErrorHandler;
import com.calrorel.sdk.provider.handler.impl.PreferencesHandler;
import com.calrorel.sdk.provider.handler.impl.TrackingHandler;

public final class OperationHandlerFactory {

    private static final String TAG = OperationHandlerFactory.class.getCanonicalName();

    /**
     * Checks run in a fixed order, so a model that is both Deliverable and Trackable gets a
     * DeliveryHandler and never a TrackingHandler.
     */
    public static OperationHandler defineHandler(BaseModel baseModel) {
        if (baseModel instanceof Deliverable)
            return new DeliveryHandler(baseModel);

        if (baseModel instanceof Trackable)
            return new TrackingHandler(baseModel);

        if (baseModel instanceof Preferable)
            return new PreferencesHandler(baseModel);

        // Reached for any other model and for null, because instanceof is false for null.
        return new ErrorHandler();
    }
}
