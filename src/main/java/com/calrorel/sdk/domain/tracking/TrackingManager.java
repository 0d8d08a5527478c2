package com.calrorel.sdk.domain.tracking;

import android.content.Context;

import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.dto.provider.tracking.TrackingRequestDto;

import java.lang.ref.WeakReference;

/**
 * Manager of all tracking services, operating with simple processes of notifying particular service.
 */
public final class TrackingManager {

    /**
     * Responsible for single simple tracking transaction for indicated url-address.
     *
     * @param currentContextWR current context to be managed.
     * @param trackingUrl current url to be tracked
     */
    public static void simpleTrack(WeakReference<Context> currentContextWR, String trackingUrl) {
        // Any failure is printed and swallowed, so the caller never learns whether tracking
        // succeeded.
        try {
            LayerAdapterFabric.getLayerAdapter(LayerType.PROVIDER).createLayerInstance(null)
                    .entryProcessing(currentContextWR, new TrackingRequestDto(trackingUrl));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
