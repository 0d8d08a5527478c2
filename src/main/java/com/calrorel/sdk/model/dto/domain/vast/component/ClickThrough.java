/*
 * Binds the text body of a ClickThrough element, the click target URI, into one field.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Text;

/**
 * ClickThrough Wrapper (URI)
 */
public final class ClickThrough {

    @Text
    public String targetUri;


    public ClickThrough() {
        super();
    }
}
