package com.calrorel.sdk.model.dto.domain.vto.impl.component;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.enumeration.ContentFormatType;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;

/**
 * WebPage Ad Dto
 */
public final class WebPageVto extends AbstractVto {

    /**
     * Public mutable fields with no checks: references stay null until assigned.
     */
    public String targetUrl;

    public String impressionTrackingUrl;

    public String clickTrackingUrl;

    public String content;

    /**
     * Plain int: reads 0 when never assigned.
     */
    public int screenOrientation;

    public AdFormat adFormat;

    public ContentFormatType contentFormat;


    /**
     * Returns the Content Format of the Ad
     * @return
     */
    @Override
    public ContentFormatType getContentFormat() {
        // Returns the field as is; null if contentFormat was never set.
        return this.contentFormat;
    }


    /**
     * Returns the Ad Format of the Ad
     * @return
     */
    @Override
    public AdFormat getAdFormat() {
        // Returns the field as is; null if adFormat was never set.
        return this.adFormat;
    }
}
