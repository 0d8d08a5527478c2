package com.calrorel.sdk.model.dto.provider.preferences;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.Preferable;
import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;

/**
 * Preferences is a class that describe set of necessery key-value
 * parameters that might be used for ad generation.
 */
public final class PreferencesDto extends BaseModel implements Preferable {

    public String key;
    public String value;
    public TransactionType transactionType;

    /**
     * The transaction type is chosen per instance, so one class serves both PREF_STORAGE_GET and
     * PREF_STORAGE_SET; the constructor does not check which type is passed.
     */
    public PreferencesDto(String key, String value, TransactionType transactionType) {
        this.key = key;
        this.value = value;
        this.transactionType = transactionType;
    }

    @Override
    public final TransactionType getTransactionType() {
        return transactionType;
    }
}
