package com.calrorel.sdk.model.dto.provider.tracking;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.Trackable;
import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;

/**
 * Tracking request is a class that describe requirements for
 * statistic sending to server.
 */
public final class TrackingRequestDto extends BaseModel implements Trackable {

    public String url;

    /**
     * The url is stored as given; null is not rejected.
     */
    public TrackingRequestDto(String url) {
        this.url = url;
    }

    /**
     * Tracking reuses REST_API_AD, so it travels the same REST route as ad requests.
     */
    @Override
    public final TransactionType getTransactionType() {
        return TransactionType.REST_API_AD;
    }

}
