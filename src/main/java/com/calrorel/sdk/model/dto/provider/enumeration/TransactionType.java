/*
 * Tags each provider transaction with the ProviderType serving it: storage get and set map to
 * PREFERENCES, ad and init calls to REST.
 */
package com.calrorel.sdk.model.dto.provider.enumeration;

public enum TransactionType {

    PREF_STORAGE_GET(ProviderType.PREFERENCES),
    PREF_STORAGE_SET(ProviderType.PREFERENCES),
    REST_API_AD(ProviderType.REST),
    REST_API_INIT(ProviderType.REST);

    public ProviderType providerType;

    TransactionType(ProviderType providerType) {
        this.providerType = providerType;
    }

}
