/*
 * Holds an ad returned by the mediation server, filled by Gson from the JSON keys named in each
 * annotation, such as content and the click, impression and target URLs. getAdFormat turns the raw
 * numeric format into an AdFormat constant.
 */
package com.calrorel.sdk.model.dto.provider.mediation.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.Deliverable;
import com.calrorel.sdk.model.dto.provider.enumeration.TransactionType;

/**
 * Mediation response is a class that describe server response
 * of ad content for mediation server..
 */
public class AdResponseDto extends BaseModel implements Deliverable {

    /**
     * Raw numeric format from the adFormat key; boxed, so it stays null when the key is absent
     * from the JSON.
     */
    @SerializedName("adFormat")
    @Expose
    private Integer formatId;

    private AdFormat adEnFormat;

    @SerializedName("orientation")
    @Expose
    public int screenOrientation;

    @SerializedName("content")
    @Expose
    public String content;

    @SerializedName("clickTrackingUrl")
    @Expose
    public String clickTrackingUrl;

    @SerializedName("targetUrl")
    @Expose
    public String targetUrl;

    @SerializedName("impressionTrackingUrl")
    @Expose
    public String impressionTrackingUrl;


    /**
     * When adEnFormat is null, scans AdFormat values for the first whose mValue equals formatId;
     * if nothing matches, the null adEnFormat is returned.
     */
    public final AdFormat getAdFormat() {
        if (adEnFormat == null) {
            for (AdFormat adFormat : AdFormat.values()) {
                if (adFormat.mValue == formatId) {
                    return adFormat;
                }
            }
        }
        return adEnFormat;
    }

    @Override
    public final TransactionType getTransactionType() {
        return TransactionType.REST_API_AD;
    }

}
