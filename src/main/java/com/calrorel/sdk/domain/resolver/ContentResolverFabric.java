package com.calrorel.sdk.domain.resolver;

import com.calrorel.sdk.model.listener.domain.DataTransitionListener;

/**
 * Fabric of content resolvers, holding the data transition listener of the current process.
 */
public final class ContentResolverFabric {

    /**
     * Current data transition listener for indicated process.
     */
    public DataTransitionListener transitionListener;

    /**
     * Stores the listener as given; null is not rejected here.
     */
    public ContentResolverFabric(DataTransitionListener transitionListener) {
        this.transitionListener = transitionListener;
    }
}
