/*
 * Turns a VAST XML ad response into a VideoVto. prepareAssets parses the response content with the
 * Simple XML Persister. It then copies the ad id, impression, error, title, first media file,
 * click and tracking URIs and end-screen markup into the VTO, along with the raw XML and the
 * format and orientation from the response. A missing element on any of these paths raises an
 * exception, which prepareAssets passes to its caller.
 */
package com.calrorel.sdk.domain.handler;

import com.calrorel.sdk.domain.enumeration.ContentFormatType;
import com.calrorel.sdk.model.dto.domain.vast.VAST;
import com.calrorel.sdk.model.dto.domain.vast.component.Tracking;
import com.calrorel.sdk.model.dto.domain.vast.component.TrackingEvents;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

public final class DynamicAssetsHandler extends AbstractAssetsHandler<VideoVto, AdResponseDto, VAST> {
    private AdResponseDto adResponseDto;

    public final VideoVto prepareAssets(AdResponseDto dto) throws Exception {
        this.adResponseDto = dto;
        VAST vast = new Persister().read(VAST.class, this.adResponseDto.content);
        VideoVto vto = new VideoVto();
        vto.id = vast.ad.id;
        vto.impressionUri = vast.ad.inLine.impression.impressionUri;
        vto.impressionId = vast.ad.inLine.impression.id;
        vto.errorUri = vast.ad.inLine.error;
        vto.title = vast.ad.inLine.adTitle;
        // Only the first media file is used, and an empty list throws IndexOutOfBoundsException.
        vto.contentUri = vast.ad.inLine.creatives.creative.linear.mediaFiles.mediaFile.get(0).videoUri;
        vto.targetUri = vast.ad.inLine.creatives.creative.linear.videoClicks.clickThrough.targetUri;
        TrackingEvents trackingEvents = vast.ad.inLine.creatives.creative.linear.trackingEvents;
        Map<String, String> trackingUris = new HashMap<>();
        // Entries are keyed by event name, so a repeated event keeps the URI of its last Tracking
        // entry.
        for (Tracking tracking : trackingEvents.trackingList) {
            trackingUris.put(tracking.event, tracking.trackingUri);
        }
        vto.trackingEvents = trackingUris;
        vto.xml = this.adResponseDto.content;
        vto.contentFormat = ContentFormatType.DYNAMIC;
        vto.adFormat = this.adResponseDto.getAdFormat();
        // The CDATA start and end markers are stripped so only the inner markup remains; for
        // example, "<![CDATA[<p>x</p>]]>" becomes "<p>x</p>".
        String endScreenContent = vast.ad.inLine.creatives.creative.linear.icons.icon.staticResource.staticContent.replace("<![CDATA[", "").replace("]]>", "");
        System.out.println("*** AIR: END: " + endScreenContent);
        vto.endScreenContent = endScreenContent;
        vto.screenOrientation = dto.screenOrientation;
        vto.clickUri = vast.ad.inLine.creatives.creative.linear.videoClicks.clickTracking.clickUri;
        return vto;
    }
}
