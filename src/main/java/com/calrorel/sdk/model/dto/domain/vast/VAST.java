/*
 * Maps a VAST XML document for Simple XML. The root's Ad element fills the ad field, and its id
 * attribute and InLine element fill Ad's fields. strict = false on the root lets unmapped parts of
 * the document pass.
 */
package com.calrorel.sdk.model.dto.domain.vast;

import com.calrorel.sdk.model.dto.domain.vast.component.InLine;
import com.calrorel.sdk.model.dto.domain.vto.IViewTransportable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * VAST document root with its single inline ad
 */
@Root(name = "VAST", strict = false)
public final class VAST implements IViewTransportable {

    @Element(name = "Ad")
    public Ad ad;

    public VAST() {
        super();
    }

    /**
     * Ad Wrapper (ID and InLine)
     */
    @Root(name = "Ad")
    public static final class Ad {
        @Attribute(name = "id")
        public String id;

        @Element(name = "InLine")
        public InLine inLine;

        public Ad() {
            super();
        }
    }
}
