/*
 * Requests and shows a fullscreen ad through a FullscreenAdManager created with a content type.
 * loadAd applies the same guards as the banner and rewarded paths for a request in flight and a
 * missing network. It then picks the format, builds an AdRequestDto for AirAds.adServerUrl() and
 * hands it, with the manager's dtoListener, to the provider layer adapter rather than to
 * AirAds.requestAd. isLoaded and showAd read the manager's availability flag, and destroy clears
 * its listeners, context, format and content type under a private lock.
 */
package com.calrorel.sdk.client.api.fullscreen;

import android.content.Context;

import com.calrorel.sdk.client.AirAds;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.enumeration.ContentType;
import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.dto.provider.mediation.request.AdRequestDto;
import com.calrorel.sdk.model.manager.advertisement.fullscreen.FullscreenAdManager;
import com.calrorel.sdk.model.util.common.DataCollectionUtil;

import java.lang.ref.WeakReference;

public final class AdFullscreen {
    private final Object mLock = new Object();
    private FullscreenAdManager adManager;

    public AdFullscreen(ContentType contentType) {
        this.adManager = new FullscreenAdManager(contentType);
    }

    public final void loadAd(Context context) {
        FullscreenAdManager adManager = this.adManager;
        WeakReference<Context> weakReference = new WeakReference<>(context);
        if (adManager.isLoading) {
            System.out.println("*** AIR: ad request already performed");
        } else if (!DataCollectionUtil.isNetworkAvailable(weakReference.get())) {
            adManager.onFailed("Internet not available. Ad failed to load.", AErrorCode.NO_CONNECTION);
        } else {
            // Every content type gets FULLSCREEN_D except INTERSTITIAL, which switches to
            // FULLSCREEN_S. The switch needs a non-null contentType, which destroy clears, because
            // switching on a null enum throws NullPointerException.
            adManager.adFormat = AdFormat.FULLSCREEN_D;
            switch (adManager.contentType) {
                case INTERSTITIAL:
                    adManager.adFormat = AdFormat.FULLSCREEN_S;
                    break;
            }
            AdRequestDto adRequestDTO = DataCollectionUtil.getAdRequestDto(AirAds.adServerUrl(), adManager.adFormat, weakReference);
            // These are set before the adapter call so the manager is already marked loading while
            // the request is processed.
            adManager.context = weakReference;
            adManager.isLoading = Boolean.TRUE;
            try {
                LayerAdapterFabric.getLayerAdapter(LayerType.PROVIDER).createLayerInstance(adManager.dtoListener).entryProcessing(weakReference, adRequestDTO);
            } catch (Exception e) {
                e.printStackTrace();
                adManager.onFailed(e.getMessage(), AErrorCode.NO_FILL);
            }
        }
    }

    public final boolean isLoaded() {
        return this.adManager.isAdAvailable;
    }

    public final void showAd() {
        FullscreenAdManager adManager = this.adManager;
        // Presents only when an ad is available, which also skips the commandListener that destroy
        // sets to null.
        if (adManager.isAdAvailable) {
            adManager.commandListener.presentAdvertisement(adManager.context);
        }
    }

    public final void setAdFullscreenListener(FullscreenAdListener fullscreenAdListener) {
        this.adManager.fullscreenAdListener = fullscreenAdListener;
    }

    public final void destroy() {
        synchronized (this.mLock) {
            if (this.adManager != null) {
                try {
                    FullscreenAdManager adManager = this.adManager;
                    if (adManager.dtoListener != null) {
                        adManager.dtoListener.responseDto = null;
                        adManager.dtoListener = null;
                    }
                    adManager.fullscreenAdListener = null;
                    adManager.context = null;
                    adManager.commandListener = null;
                    adManager.isAdAvailable = Boolean.FALSE;
                    adManager.adFormat = null;
                    adManager.contentType = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
