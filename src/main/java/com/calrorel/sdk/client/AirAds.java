package com.calrorel.sdk.client;

import android.app.Application;

import com.calrorel.sdk.client.init.InitializationManager;
import com.calrorel.sdk.client.init.InitializationManager$1;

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
        new InitializationManager$1(initializationManager).execute();
    }
}
