package com.calrorel.sdk.model.adapter.layer.adapter;

import com.calrorel.sdk.domain.manager.impl.DomainManager;
import com.calrorel.sdk.model.adapter.AbstractAdapter;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.manager.SolutionManager;

import java.lang.reflect.InvocationTargetException;

/**
 * One shared instance per class loader, created lazily by getInstance.
 */
public final class DomainLayerAdapter extends AbstractAdapter {

    /**
     * Singleton Implementation
     */
    private volatile static DomainLayerAdapter domainLayerAdapter;


    /**
     * Tag for debugging and identification
     */
    private static final String TAG = DomainLayerAdapter.class.getCanonicalName();


    /**
     * Application locker
     */
    private static final Object LOCKER = new Object();


    /**
     * Transaction Listener
     */
    private DataTransitionListener transitionListener;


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

        // Throws ClassCastException unless values is a DataTransitionListener. Null passes the
        // cast. The listener is stored on the shared singleton, so each call replaces the one kept
        // from earlier calls.
        transitionListener = (DataTransitionListener)values;

        // Builds a new DomainManager on every call; managers are not cached or reused.
        return new DomainManager(transitionListener);
    }


    /**
     * Private Constructor
     */
    private DomainLayerAdapter() {
        super();
    }


    /**
     * Singleton Holder
     * @return
     */
    public static DomainLayerAdapter getInstance() {
        // Double-checked locking: volatile publication plus the re-check under LOCKER guarantees a
        // single construction even under concurrent first calls.
        if (domainLayerAdapter == null) {
            synchronized (LOCKER) {
                if (domainLayerAdapter == null) {
                    domainLayerAdapter = new DomainLayerAdapter();
                }
            }
        }

        return domainLayerAdapter;
    }
}
