package com.calrorel.sdk.model.dto.provider;

/**
 * Marker for trackable Objects
 */
public interface Trackable {
}
