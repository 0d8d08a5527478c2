package com.calrorel.sdk.model.dto.provider.enumeration;

/**
 * Layers whose instances LayerAdapterFabric builds.
 */
public enum LayerType {
    PROVIDER,
    DOMAIN,
    CLIENT
}
