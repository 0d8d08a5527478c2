/*
 * Binds a Linear element to its media files, video clicks, tracking events and icons. All four
 * children are required by Simple's defaults, so a Linear without icons, for example, fails the
 * read.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * Linear Wrapper
 */
public final class Linear {

    @Element(name = "MediaFiles")
    public MediaFiles mediaFiles;


    @Element(name = "VideoClicks")
    public VideoClicks videoClicks;


    @Element(name = "TrackingEvents")
    public TrackingEvents trackingEvents;


    @Element(name = "Icons")
    public Icons icons;


    public Linear() {
        super();
    }
}
