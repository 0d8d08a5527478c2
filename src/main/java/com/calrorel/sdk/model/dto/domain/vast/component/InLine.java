/*
 * Binds an InLine element to its title, impression, error text and creatives. Each child is
 * required by Simple's defaults, so an InLine lacking any of them fails to deserialize.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Element;

/**
 * Vast InLine Wrapper
 */
public final class InLine {

    @Element(name = "AdTitle")
    public String adTitle;

    @Element(name = "Impression")
    public Impression impression;

    @Element(name = "Error")
    public String error;


    @Element(name = "Creatives")
    public Creatives creatives;


    public InLine() {
        super();
    }
}
