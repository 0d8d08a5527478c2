package com.calrorel.sdk.model.dto.provider;

/**
 * Marker for default Preference Objects
 */
public interface Preferable {
}
