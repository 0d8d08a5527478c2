/*
 * Base type for layer adapters; each turns an input of type N into a SolutionManager of type T,
 * and the declared reflection exceptions let implementations build it reflectively.
 */
package com.calrorel.sdk.model.adapter;

import com.calrorel.sdk.model.manager.SolutionManager;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractAdapter<T extends SolutionManager, N, E> {
    public abstract T createLayerInstance(N dto) throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException;
}
