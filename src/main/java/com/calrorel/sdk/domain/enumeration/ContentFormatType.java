package com.calrorel.sdk.domain.enumeration;

/**
 * STATIC content is a web page, DYNAMIC content a VAST video.
 */
public enum ContentFormatType {
    STATIC,
    DYNAMIC
}
