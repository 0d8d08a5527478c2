package com.calrorel.sdk.model.adapter.layer.adapter;

import com.calrorel.sdk.model.adapter.AbstractAdapter;
import com.calrorel.sdk.model.manager.SolutionManager;

import java.lang.reflect.InvocationTargetException;

/**
 * Holds no state of its own. One instance per class loader is handed out by getInstance.
 */
public final class ClientLayerAdapter extends AbstractAdapter {

    /**
     * Singleton Implementation
     */
    private volatile static ClientLayerAdapter clientLayerAdapter;


    /**
     * Tag for debugging and identification
     */
    private static final String TAG = ClientLayerAdapter.class.getCanonicalName();


    /**
     * Application locker
     */
    private static final Object LOCKER = new Object();


    /**
     * Private Constructor
     */
    private ClientLayerAdapter() {
        super();
    }


    /**
     * Singleton Holder
     * @return
     */
    public static ClientLayerAdapter getInstance() {
        // Double-checked locking: the volatile field lets the fast path skip the lock once set,
        // and the second check inside the lock stops two racing threads from both constructing.
        if (clientLayerAdapter == null) {
            synchronized (LOCKER) {
                if (clientLayerAdapter == null) {
                    clientLayerAdapter = new ClientLayerAdapter();
                }
            }
        }

        // Every caller gets the same instance.
        return clientLayerAdapter;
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

        return null;
    }
}
