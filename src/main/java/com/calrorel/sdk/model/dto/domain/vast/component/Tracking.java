/*
 * Binds one Tracking element: the event attribute names the event and the text body is its URI.
 * The @Root name is what the inline list in TrackingEvents matches.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Tracking Wrapper (URI)
 */
@Root(name = "Tracking")
public final class Tracking {

    @Attribute(name = "event")
    public String event;

    @Text
    public String trackingUri;


    public Tracking() {
        super();
    }
}
