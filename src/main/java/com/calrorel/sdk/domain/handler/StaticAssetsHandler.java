/*
 * Builds a WebPageVto for static responses by copying the content, the target, impression and
 * click tracking URLs, the format and the orientation straight from the AdResponseDto, with no
 * parsing. prepareAssets is static, unlike the DynamicAssetsHandler method, so it needs no handler
 * instance. A null response throws NullPointerException.
 */
package com.calrorel.sdk.domain.handler;

import com.calrorel.sdk.domain.enumeration.ContentFormatType;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;

public final class StaticAssetsHandler extends AbstractAssetsHandler<WebPageVto, AdResponseDto, WebPageVto> {
    public static WebPageVto prepareAssets(AdResponseDto adResponseDto) throws Exception {
        WebPageVto webPageVto = new WebPageVto();
        webPageVto.content = adResponseDto.content;
        webPageVto.targetUrl = adResponseDto.targetUrl;
        webPageVto.contentFormat = ContentFormatType.STATIC;
        webPageVto.impressionTrackingUrl = adResponseDto.impressionTrackingUrl;
        webPageVto.adFormat = adResponseDto.getAdFormat();
        webPageVto.screenOrientation = adResponseDto.screenOrientation;
        webPageVto.clickTrackingUrl = adResponseDto.clickTrackingUrl;
        return webPageVto;
    }
}
