/*
 * Binds a VideoClicks element to its click-through target and its click-tracking URI; both
 * children are required, so either one missing fails the read.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * VideoClicks Wrapper
 */
public final class VideoClicks {

    @Element(name = "ClickThrough")
    public ClickThrough clickThrough;

    @Element(name = "ClickTracking")
    public ClickTracking clickTracking;


    public VideoClicks() {
        super();
    }
}
