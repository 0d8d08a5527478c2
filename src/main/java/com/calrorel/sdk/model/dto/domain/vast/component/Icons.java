/*
 * Binds an Icons element to a single required Icon child.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * Icons Wrapper
 */
public final class Icons {

    @Element(name = "Icon")
    public Icon icon;


    public Icons() {
        super();
    }
}
