/*
 * Holds the text body of a StaticResource element, used as an icon's static content.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Text;

/**
 * StaticResource Wrapper
 */
public final class StaticResource {

    @Text
    public String staticContent;


    public StaticResource() {
        super();
    }
}
