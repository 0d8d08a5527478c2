/*
 * Carries one video ad's data as public fields that other code fills in. It answers the
 * AbstractVto format queries straight from its own adFormat and contentFormat fields, so each
 * getter returns whatever was assigned, or null if nothing was. Because nothing here validates or
 * derives values, callers must set both format fields before the ad is handed on.
 */
package com.calrorel.sdk.model.dto.domain.vto.impl;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.enumeration.ContentFormatType;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;

import java.util.Map;

/**
 * Video Ad Dto
 */
public final class VideoVto extends AbstractVto {

    public String id;

    public String xml;

    public String videoFilePath;

    public String errorUri;

    public String targetUri;

    public String impressionId;

    public String impressionUri;

    public String clickUri;

    public String contentUri;

    /**
     * Maps one string key to one string value; which keys appear depends entirely on the code that
     * fills the map.
     */
    public Map<String, String> trackingEvents;

    public String endScreenContent;

    public String title;

    public int screenOrientation;

    public AdFormat adFormat;

    public ContentFormatType contentFormat;


    /**
     * Returns the Content Format of the Ad
     * @return
     */
    @Override
    public ContentFormatType getContentFormat() {
        return this.contentFormat;
    }


    /**
     * Returns the Ad Format of the Ad
     * @return
     */
    @Override
    public AdFormat getAdFormat() {
        return this.adFormat;
    }
}
