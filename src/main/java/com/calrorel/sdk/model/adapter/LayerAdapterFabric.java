/*
 * Maps a LayerType to the shared adapter instance for that layer, with one case for each of the
 * provider, domain and client constants.
 */
package com.calrorel.sdk.model.adapter;

import com.calrorel.sdk.model.adapter.layer.adapter.ClientLayerAdapter;
import com.calrorel.sdk.model.adapter.layer.adapter.DomainLayerAdapter;
import com.calrorel.sdk.model.adapter.layer.adapter.ProviderLayerAdapter;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;

public final class LayerAdapterFabric {
    /**
     * Returns null for any LayerType outside the three cases; a null type throws
     * NullPointerException at the switch.
     */
    public static AbstractAdapter getLayerAdapter(LayerType type) {
        switch (type) {
            case PROVIDER:
                return ProviderLayerAdapter.getInstance();
            case DOMAIN:
                return DomainLayerAdapter.getInstance();
            case CLIENT:
                return ClientLayerAdapter.getInstance();
        }

        return null;
    }
}
