package com.calrorel.sdk.model.dto.domain.vto;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.enumeration.ContentFormatType;

import java.io.Serializable;

/**
 * View transport object; serializable because it travels to the ad screens as the intent extra
 * "VTO".
 */
public abstract class AbstractVto implements IViewTransportable, Serializable {

    public abstract ContentFormatType getContentFormat();

    public abstract AdFormat getAdFormat();
}
