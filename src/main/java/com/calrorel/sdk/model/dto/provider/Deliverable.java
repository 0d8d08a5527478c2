package com.calrorel.sdk.model.dto.provider;

/**
 * Marker for Delivered Objects
 */
public interface Deliverable {
}
