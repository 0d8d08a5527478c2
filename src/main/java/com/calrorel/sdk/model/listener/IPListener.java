package com.calrorel.sdk.model.listener;

/**
 * Marker for listeners that carry layer results: T is the data, N the message and E the error
 * code.
 */
public interface IPListener<T, N, E> {
}
