/*
 * Turns the AbstractAdManager lifecycle callbacks into calls on a client-supplied
 * FullscreenAdListener, and starts ad processing by handing a transaction listener's response DTO
 * to the domain layer. processAdvertisement gets a domain layer instance bound to the given
 * AdTransactionListener and runs entryProcessing with this manager's context. Both load outcomes,
 * success and failure, clear isLoading. The show-phase callbacks only forward to the listener.
 * fullscreenAdListener is dereferenced in every callback except onCompleted, so it must be
 * assigned before those callbacks can fire.
 */
package com.calrorel.sdk.model.manager.advertisement.fullscreen;

import android.content.Context;
import android.util.Log;

import com.calrorel.sdk.client.api.fullscreen.FullscreenAdListener;
import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.enumeration.ContentType;
import com.calrorel.sdk.model.adapter.LayerAdapterFabric;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.enumeration.LayerType;
import com.calrorel.sdk.model.listener.IPListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;
import com.calrorel.sdk.model.listener.domain.impl.AdTransactionListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class FullscreenAdManager extends AbstractAdManager {
    /**
     * A weak reference, so holding the manager does not keep the Context alive; it is passed
     * unchanged to the domain layer in processAdvertisement.
     */
    public WeakReference<Context> context;
    public ICommandListener commandListener;
    public FullscreenAdListener fullscreenAdListener;
    public Boolean isAdAvailable = true;
    /**
     * Cleared by onLoaded and onFailed, including when onFailed is reached from an exception in
     * processAdvertisement.
     */
    public Boolean isLoading = false;
    public ContentType contentType;
    public AdTransactionListener dtoListener;
    public AdFormat adFormat;

    public FullscreenAdManager(ContentType contentType) {
        // A null contentType falls back to ContentType.DEFAULT, so the field is non-null once
        // construction ends.
        if (contentType == null) {
            this.contentType = ContentType.DEFAULT;
        } else {
            this.contentType = contentType;
        }
        // Built after contentType is resolved, with this manager as its argument.
        dtoListener = new AdTransactionListener(this);
    }

    @Override
    public void onLoaded() {
        isLoading = false;
        // The first argument here is an empty string, as in every other non-failure listener call
        // in this class.
        fullscreenAdListener.onFullScreenAdLoaded("");
    }

    @Override
    public void onFailed(String errorMessage, AErrorCode errorCode) {
        // Resets isLoading the same way as onLoaded, so the flag is false after a failed load as
        // well.
        isLoading = false;
        fullscreenAdListener.onFullScreenAdFailedToLoad(errorMessage, errorCode);
    }

    @Override
    public void onStarted() {
        fullscreenAdListener.onFullScreenAdShown("");
    }

    @Override
    public void onClicked() {
        fullscreenAdListener.onFullScreenAdClicked("");
    }

    @Override
    public void onCompleted() {
        // Completion is only logged at verbose level under the tag "API_A"; the client listener
        // receives no call for it.
        Log.v("API_A", "onCompleted");
    }

    @Override
    public void onClosed() {
        fullscreenAdListener.onFullScreenAdDismissed("");
    }

    @Override
    public void processAdvertisement(IPListener ipListener) {
        // The cast sits outside the try, so an IPListener of another type throws
        // ClassCastException to the caller instead of reaching onFailed.
        AdTransactionListener transactionListener = (AdTransactionListener) ipListener;
        try {
            // The domain layer adapter creates an instance bound to the transaction listener,
            // which then processes that listener's responseDto with this manager's context.
            LayerAdapterFabric.getLayerAdapter(LayerType.DOMAIN).createLayerInstance(transactionListener)
                    .entryProcessing(context, transactionListener.responseDto);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from creating or processing is reported as NO_FILL with the
            // exception's message, which may be null; onFailed also clears isLoading.
            onFailed(e.getMessage(), AErrorCode.NO_FILL);
        }
    }

    @Override
    public void setCommandListener(ICommandListener commandListener) {
        this.commandListener = commandListener;
    }
}
