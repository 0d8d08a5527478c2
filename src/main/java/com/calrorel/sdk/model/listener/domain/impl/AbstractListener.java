/*
 * Base for domain listeners that binds each listener to one ad manager, fixed at construction and
 * exposed through the final getAdManager; subclasses supply onError and onSuccess.
 */
package com.calrorel.sdk.model.listener.domain.impl;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

/**
 * Business logic listener for transit data from
 * infrastructure layer to client processing
 */
public abstract class AbstractListener<T extends BaseModel, N, E extends Enum> implements DataTransitionListener<T, N, E> {

    /**
     * Package-private so subclasses in this package, such as AdTransactionListener, can call the
     * manager directly.
     */
    AbstractAdManager adManager;

    @Override
    public final AbstractAdManager getAdManager() {
        return adManager;
    }

    public AbstractListener(AbstractAdManager adManager) {
        this.adManager = adManager;
    }

}
