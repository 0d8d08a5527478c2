/*
 * Request for the REST initialization call, identified by REST_API_INIT, carrying the publisher id
 * and a url.
 */
package com.calrorel.sdk.model.dto.provider.mediation.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.Deliverable;
import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;

public final class InitRequestDto extends BaseModel implements Deliverable {

    /**
     * Gson reads and writes this field under the JSON key publisherId; url below carries no Gson
     * annotations.
     */
    @SerializedName("publisherId")
    @Expose
    public String publisherId;

    public String url;

    @Override
    public final TransactionType getTransactionType() {
        return TransactionType.REST_API_INIT;
    }

}
