package com.calrorel.sdk.model.dto.provider.enumeration;

/**
 * Kind of provider that carries a transaction: local preference storage or the REST server.
 */
public enum ProviderType {
    PREFERENCES,
    REST
}
