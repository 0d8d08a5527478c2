package com.calrorel.sdk.model.adapter.layer.contract;

import com.calrorel.sdk.model.manager.SolutionManager;

/**
 * Marker for Provider Layer Instances
 */
public interface IProviderManager extends SolutionManager {
}
