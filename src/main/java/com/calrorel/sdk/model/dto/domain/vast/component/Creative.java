/*
 * Binds a Creative element to its Linear child; Simple treats @Element as required by default, so
 * a missing Linear fails the read.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * Creative Wrapper
 */
public final class Creative {

    @Element(name = "Linear")
    public Linear linear;


    public Creative() {
        super();
    }
}
