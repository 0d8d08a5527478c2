package com.calrorel.sdk.model.dto.domain.vto;

/**
 * Marker for objects that carry ad data to the view layer
 */
public interface IViewTransportable {
}
