package com.calrorel.sdk.model.adapter.layer.contract;

import com.calrorel.sdk.model.manager.SolutionManager;

/**
 * Marker for Domain Layer Instances
 */
public interface IDomainManager<T, N, E> extends SolutionManager<T, N, E> {
}
