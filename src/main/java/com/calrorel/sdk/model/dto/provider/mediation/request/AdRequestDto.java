/*
 * Carries the device, app and placement details sent when asking the mediation server for ad
 * content; as a Deliverable it reports REST_API_AD, so it is routed as a REST ad call.
 */
package com.calrorel.sdk.model.dto.provider.mediation.request;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.Deliverable;
import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;

/**
 * Mediation request is a class that describe requirements for
 * ad content retrieving from mediation servers.
 */
public class AdRequestDto extends BaseModel implements Deliverable {

    public String sdkVersion;
    public String deviceType;
    public String countryCode;
    /**
     * Numeric ad format; unlike the String fields it defaults to 0 rather than null when never
     * set.
     */
    public int formatType;
    public String orientation;
    public String connectionType;
    public String deviceId;
    public String publisherId;
    public String url;
    public String appId;

    @Override
    public final TransactionType getTransactionType() {
        return TransactionType.REST_API_AD;
    }

}
