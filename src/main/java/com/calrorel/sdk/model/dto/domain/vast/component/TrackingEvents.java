/*
 * Gathers each Tracking element sitting directly inside TrackingEvents into a list; inline = true
 * means the entries have no extra wrapper element.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

/**
 * TrackingEvents Wrapper (Trackings)
 */
public final class TrackingEvents {

    @ElementList(inline = true)
    public ArrayList<Tracking> trackingList;


    public TrackingEvents() {
        super();
    }
}
