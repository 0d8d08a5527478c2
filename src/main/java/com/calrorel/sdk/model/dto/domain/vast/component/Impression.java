/*
 * Binds an Impression element: the id attribute and the text body holding the impression URI, both
 * required by Simple's defaults.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Impression Wrapper (ID and TRACKING)
 */
public final class Impression {

    @Attribute(name = "id")
    public String id;

    @Text
    public String impressionUri;


    public Impression() {
        super();
    }
}
