package com.calrorel.sdk.client;

import android.app.Application;
import android.content.Context;

import com.calrorel.sdk.client.init.InitializationManager;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.dto.provider.mediation.request.AdRequestDto;
import com.calrorel.sdk.model.listener.domain.impl.AdTransactionListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;
import com.calrorel.sdk.model.util.common.DataCollectionUtil;

import java.lang.ref.WeakReference;

/**
 * Entry point of the SDK: initialize once with the publisher's ids before loading ads.
 */
public final class AirAds {
    /**
     * The ad server's address, unless the system property "calrorel.sdk.adServerUrl" names
     * another.
     */
    public static final String AD_SERVER_URL = "https://test-nginx.ads.example/air-ads-server/api/ads/get";

    public static String adServerUrl() {
        return System.getProperty("calrorel.sdk.adServerUrl", AD_SERVER_URL);
    }

    /**
     * Saves the publisher details and looks up the device id in the background.
     */
    public static void initialize(Application application, String publisherId, String appId) {
        InitializationManager.savePublisherDetails(application, publisherId, appId);
        InitializationManager initializationManager = InitializationManager.getInstance();
        initializationManager.context = new WeakReference<>(application);
        new InitializationManager.DeviceIdTask(initializationManager).execute();
    }

    /**
     * Sends the ad request of AdView and AdRewarded through the provider layer; the answer reaches
     * the manager through its listener. Any exception is reported as NO_FILL.
     */
    public static void requestAd(AbstractAdManager adManager, AdTransactionListener dtoListener, AdFormat adFormat,
                                 WeakReference<Context> context) {
        AdRequestDto adRequestDTO = DataCollectionUtil.getAdRequestDto(adServerUrl(), adFormat, context);
        try {
            LayerAdapterFabric.getLayerAdapter(LayerType.PROVIDER).createLayerInstance(dtoListener).entryProcessing(context, adRequestDTO);
        } catch (Exception e) {
            e.printStackTrace();
            adManager.onFailed(e.getMessage(), AErrorCode.NO_FILL);
        }
    }
}
