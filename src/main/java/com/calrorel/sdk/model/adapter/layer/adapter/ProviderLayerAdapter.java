package com.calrorel.sdk.model.adapter.layer.adapter;

import com.calrorel.sdk.model.adapter.AbstractAdapter;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.manager.SolutionManager;
import com.calrorel.sdk.provider.manager.impl.ProviderManager;

import java.lang.reflect.InvocationTargetException;

/**
 * One shared instance per class loader, created lazily by getInstance.
 */
public final class ProviderLayerAdapter extends AbstractAdapter {

    /**
     * Singleton Implementation
     */
    private volatile static ProviderLayerAdapter providerLayerAdapter;


    /**
     * Tag for debugging and identification
     */
    private static final String TAG = ProviderLayerAdapter.class.getCanonicalName();


    /**
     * Application locker
     */
    private static final Object LOCKER = new Object();


    /**
     * Transaction Listener
     */
    private DataTransitionListener transitionListener;


    /**
     * Private Constructor
     */
    private ProviderLayerAdapter() {
        super();
    }


    /**
     * Singleton Holder
     * @return
     */
    public static ProviderLayerAdapter getInstance() {
        // Double-checked locking: volatile publication plus the re-check under LOCKER guarantees
        // one construction even when first calls race.
        if (providerLayerAdapter == null) {
            synchronized (LOCKER) {
                if (providerLayerAdapter == null) {
                    providerLayerAdapter = new ProviderLayerAdapter();
                }
            }
        }

        return providerLayerAdapter;
    }


    /**
     * Create Layer Instance.
     * @param values Value if it is needed to create it
     * @return Generic Instance
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    @Override
    public SolutionManager createLayerInstance(Object values)
            throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException,
            InstantiationException, IllegalAccessException {

        // Throws ClassCastException unless values is a DataTransitionListener; null passes
        // through. It overwrites the listener held by the shared singleton on every call.
        transitionListener = (DataTransitionListener)values;

        // A fresh ProviderManager is built per call, never cached.
        return new ProviderManager(transitionListener);
    }
}
