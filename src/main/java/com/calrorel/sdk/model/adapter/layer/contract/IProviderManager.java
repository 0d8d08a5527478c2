package com.calrorel.sdk.model.adapter.layer.contract;

import com.calrorel.sdk.model.manager.SolutionManager;

/**
 * Marker for Provider Layer Instances
 */
public interface IProviderManager<T, N, E> extends SolutionManager<T, N, E> {
}
