/*
 * Binds an Icon element to its StaticResource child, which Simple requires by default.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * Icon Wrapper
 */
public final class Icon {

    @Element(name = "StaticResource")
    public StaticResource staticResource;


    public Icon() {
        super();
    }
}
