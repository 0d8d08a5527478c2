/*
 * Drives the banner flow: its own AdTransactionListener, created in the constructor, calls
 * processAdvertisement with the server response, which goes to the domain layer adapter together
 * with the stored context. Outcomes come back through the AdListener methods, which clear
 * isLoading and forward to adViewListener; completion and close events only log under the tag
 * API_A, as the log text says they do not apply to banners.
 */
package com.calrorel.sdk.model.manager.advertisement.banner;

import android.content.Context;
import android.util.Log;

import com.calrorel.sdk.client.api.banner.AdView;
import com.calrorel.sdk.client.api.banner.AdViewListener;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.listener.IPListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;
import com.calrorel.sdk.model.listener.domain.impl.AdTransactionListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

/**
 * Banner ad manager is middleware layer that
 * responce for business logic of generating and processing banner
 */
public final class BannerAdManager extends AbstractAdManager {

    public ICommandListener commandListener;
    public AdTransactionListener dtoListener;

    public AdView view;
    public AdViewListener adViewListener;

    public AdFormat adFormat;


    /**
     * Public flags read and set by other code; within this class isLoading is only ever cleared,
     * in onLoaded and onFailed.
     */
    public Boolean isAdAvailable = true;
    public Boolean isLoading = false;

    /**
     * Held weakly so the manager does not keep the Android context alive; passed on to the domain
     * layer during processAdvertisement.
     */
    public WeakReference<Context> context;

    public BannerAdManager() {
        dtoListener = new AdTransactionListener(this);
    }

    @Override
    public final void setCommandListener(ICommandListener listener) {
        commandListener = listener;
    }

    @Override
    public final void processAdvertisement(IPListener listener) {
        // Throws ClassCastException for any IPListener that is not an AdTransactionListener.
        AdTransactionListener dataTransitionListener = (AdTransactionListener) listener;
        try {
            // Any exception from creating or running the domain layer instance is reported to the
            // client as NO_FILL, carrying the exception message.
            LayerAdapterFabric.getLayerAdapter(LayerType.DOMAIN).createLayerInstance(dataTransitionListener)
                    .entryProcessing(context, dataTransitionListener.responseDto);
        } catch (Exception e) {
            e.printStackTrace();
            onFailed(e.getMessage(), AErrorCode.NO_FILL);
        }
    }

    @Override
    public final void onLoaded() {
        isLoading = false;
        // Requires adViewListener to be set before this runs; an empty string is passed as the
        // message.
        adViewListener.onAdViewLoaded("");
    }

    @Override
    public final void onFailed(String logMessage, AErrorCode aErrorCode) {
        isLoading = false;
        if (adViewListener != null) {
            adViewListener.onAdViewFailedToLoad(logMessage, aErrorCode);
        }
    }

    @Override
    public final void onStarted() {
        adViewListener.onAdViewExpanded("");
    }

    @Override
    public final void onClicked() {
        adViewListener.onAdViewClicked("onClicked");
    }

    @Override
    public final void onCompleted() {
        Log.v("API_A", "onCompleted: doesn`t related to this ad format.");
    }

    @Override
    public final void onClosed() {
        Log.v("API_A", "onClosed: doesn`t related to this ad format.");
    }

}
