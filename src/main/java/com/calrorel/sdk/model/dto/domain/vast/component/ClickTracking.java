/*
 * Binds the text body of a ClickTracking element, the click tracking URI, into one field.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Text;

/**
 * ClickTracking Wrapper (URI)
 */
public final class ClickTracking {

    @Text
    public String clickUri;


    public ClickTracking() {
        super();
    }
}
