/*
 * Abstract serializable base for models; each subclass must report its TransactionType through
 * getTransactionType.
 */
package com.calrorel.sdk.model.dto;

import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;

import java.io.Serializable;
import java.util.UUID;

public abstract class BaseModel extends Auditable implements Serializable {

    private static final String TAG = "BaseModel";

    /**
     * Set once per class load from a random UUID, so it differs between runs; being static, it is
     * not written when an instance is serialized.
     */
    private static final long GUID = UUID.randomUUID().getMostSignificantBits();

    public abstract TransactionType getTransactionType();
}
