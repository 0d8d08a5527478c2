package com.calrorel.sdk.domain.enumeration;

/**
 * Content a fullscreen ad asks for: INTERSTITIAL is a static page, DEFAULT and VIDEO a video.
 */
public enum ContentType {
    DEFAULT,
    INTERSTITIAL,
    VIDEO
}
