/*
 * Binds a Creatives element to a single Creative child, which is required by default.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * Creatives Wrapper
 */
public final class Creatives {

    @Element(name = "Creative")
    public Creative creative;


    public Creatives() {
        super();
    }
}
