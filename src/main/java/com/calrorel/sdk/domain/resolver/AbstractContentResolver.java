package com.calrorel.sdk.domain.resolver;

import android.content.Context;

import com.calrorel.sdk.domain.handler.AssetsHandlerFabric;
import com.calrorel.sdk.domain.presenter.ViewPresenterFabric;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;

import java.lang.ref.WeakReference;

/**
 * Base class for all advertisement contents resolvers. Stipulation of all necessary units' methods into their descendants.
 */
public abstract class AbstractContentResolver<T, N extends WeakReference<Context>, E extends AdResponseDto> {

    /**
     * Current process data transition listener.
     */
    protected DataTransitionListener transitionListener;

    /**
     * Current advertisement view presenter fabric per resolver.
     */
    protected ViewPresenterFabric viewPresenterFabric;

    /**
     * Current response assets handler fabric per resolver.
     */
    protected AssetsHandlerFabric assetsHandlerFabric;

    //region: GETTERS

    /**
     * Returns current view presenter fabric.
     *
     * @return current presenter fabric
     */
    public final ViewPresenterFabric getViewPresenterFabric() {
        return viewPresenterFabric;
    }

    /**
     * Returns current data transition listener, initiated with corresponding resolver.
     *
     * @return current transition listener
     */
    public final DataTransitionListener getTransitionListener() {
        return transitionListener;
    }

    //endregion

    /**
     * Initialization of all necessary units in current basis resolver.
     *
     * @param transitionListener current data transition listener, in order to notify corresponding units
     */
    public AbstractContentResolver(DataTransitionListener transitionListener) {
        // Assigned first because the presenter fabric below takes its ad manager from this
        // listener; a null listener fails construction with a NullPointerException.
        this.transitionListener = transitionListener;

        this.assetsHandlerFabric = new AssetsHandlerFabric();
        // The fabric receives the ad manager returned at construction time, so it keeps that
        // manager even if the listener later returns another.
        this.viewPresenterFabric = new ViewPresenterFabric(this.transitionListener.getAdManager());
    }

    /**
     * Processes current advertisement content, after receiver got it from mediation handler.
     *
     * @param adResponse advertisement content in the format of dto
     * @return current advertisement content
     */
    public abstract T processAdContent(E adResponse);
}
