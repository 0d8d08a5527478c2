/*
 * Picks a new asset handler from the response format's type: STATIC gives StaticAssetsHandler,
 * DYNAMIC gives DynamicAssetsHandler, and any other value gives null.
 */
package com.calrorel.sdk.domain.handler;

import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;

public final class AssetsHandlerFabric {
    public static IAssetsHandler getAssetsHandler(AdResponseDto adResponseDto) {
        switch (adResponseDto.getAdFormat().formatType) {
            case STATIC:
                return new StaticAssetsHandler();
            case DYNAMIC:
                return new DynamicAssetsHandler();
            default:
                return null;
        }
    }
}
