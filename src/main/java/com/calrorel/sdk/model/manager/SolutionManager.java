package com.calrorel.sdk.model.manager;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * A layer instance: entryProcessing starts its work on the input for the given context.
 */
public interface SolutionManager<T, N, E> {

    T entryProcessing(WeakReference<Context> context, N input);
}
