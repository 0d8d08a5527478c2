/*
 * Delivers ad transaction results back to the ad manager on the Android main thread. Both
 * callbacks post a Runnable to the main Looper: errors become adManager.onFailed, while a success
 * stores the AdResponseDto and passes this listener to processAdvertisement, which reads the
 * response from it.
 */
package com.calrorel.sdk.model.listener.domain.impl;

import android.os.Handler;
import android.os.Looper;

import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.io.Serializable;

/**
 * Ad transaction listener for transit data from
 * infrastructure layer to client processing
 */
public final class AdTransactionListener extends AbstractListener {

    /**
     * Written on the main thread inside the posted Runnable, just before processAdvertisement
     * reads it.
     */
    public AdResponseDto responseDto;

    @Override
    public final void onError(final Object errorCode, final Object message) {
        // These casts throw ClassCastException unless the message is a String and the code an
        // AErrorCode.
        final String text = (String) message;
        final AErrorCode code = (AErrorCode) errorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adManager.onFailed(text, code);
            }
        });
    }

    @Override
    public final void onSuccess(final Serializable data) {
        final AdResponseDto dto = (AdResponseDto) data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Assigned before processAdvertisement so the manager sees this response rather
                // than a previous or null one.
                responseDto = dto;
                adManager.processAdvertisement(AdTransactionListener.this);
            }
        });

    }

    public AdTransactionListener(AbstractAdManager adManager) {
        super(adManager);
    }
}
