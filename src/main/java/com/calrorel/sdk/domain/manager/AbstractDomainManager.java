/*
 * Base for domain managers: the constructor stores the transition listener and builds a
 * ContentResolverFabric from that same listener, so subclasses can reach it directly or through
 * the fabric. The default entryProcessing does nothing and returns null, and subclasses override
 * it.
 */
package com.calrorel.sdk.domain.manager;

import android.content.Context;

import com.calrorel.sdk.domain.resolver.ContentResolverFabric;
import com.calrorel.sdk.model.adapter.layer.contract.IDomainManager;
import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;

import java.lang.ref.WeakReference;

public abstract class AbstractDomainManager<T, N, E extends BaseModel> implements IDomainManager<T, N, E> {

    public ContentResolverFabric resolverFabric;
    public DataTransitionListener transitionListener;

    public AbstractDomainManager(DataTransitionListener listener) {
        transitionListener = listener;
        resolverFabric = new ContentResolverFabric(transitionListener);
    }

    @Override
    public T entryProcessing(WeakReference<Context> weakContext, N data) {
        return null;
    }
}
