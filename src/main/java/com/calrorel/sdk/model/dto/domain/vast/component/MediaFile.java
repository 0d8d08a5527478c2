/*
 * Holds one media file's text body, the video URI; the @Root name supplies the element name that
 * the inline list in MediaFiles matches.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * MediaFile Wrapper
 */
@Root(name = "MediaFile")
public final class MediaFile {

    @Text
    public String videoUri;


    public MediaFile() {
        super();
    }
}
