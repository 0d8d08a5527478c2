/*
 * Callback contract for data-transfer results: onSuccess receives the Serializable payload T,
 * onError an error code E with a message N, and getAdManager names the manager the results go to.
 */
package com.calrorel.sdk.model.listener.domain;

import com.calrorel.sdk.model.listener.IPListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.io.Serializable;

/**
 * Comunication listener describe callbacks for data transition results
 */
public interface DataTransitionListener<T extends Serializable, N, E> extends IPListener<T, N, E> {

    AbstractAdManager getAdManager();

    void onError(E errorCode, N message);

    void onSuccess(T data);

}
