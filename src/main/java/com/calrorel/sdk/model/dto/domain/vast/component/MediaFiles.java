/*
 * Collects every MediaFile element into a list; inline = true reads them directly under
 * MediaFiles, with no extra wrapper element around the entries.
 */
package com.calrorel.sdk.model.dto.domain.vast.component;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

/**
 * MediaFiles Wrapper
 */
public final class MediaFiles {

    @ElementList(inline = true)
    public ArrayList<MediaFile> mediaFile;


    public MediaFiles() {
        super();
    }
}
