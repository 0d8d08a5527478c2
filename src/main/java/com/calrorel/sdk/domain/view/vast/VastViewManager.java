/*
 * Relays each ad lifecycle event, one to one and unchanged, to the AbstractAdManager supplied at
 * construction. The constructor also keeps the context and video data in public fields and makes
 * sure the calling thread has a Looper. presentAdvertisement only stores the given ViewManager in
 * a field and shows nothing itself.
 */
package com.calrorel.sdk.domain.view.vast;

import android.content.Context;
import android.os.Looper;

import com.calrorel.sdk.domain.view.AbstractViewManager;
import com.calrorel.sdk.domain.view.ViewManager;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class VastViewManager extends AbstractViewManager {
    private AbstractAdManager manager;
    private ViewManager finalViewManager;
    public WeakReference<Context> context;
    public VideoVto videoVto;

    public VastViewManager(final WeakReference<Context> context, final VideoVto videoVto, final AbstractAdManager manager) {
        this.context = context;
        this.videoVto = videoVto;
        this.manager = manager;

        // Looper.prepare throws if the thread already has a Looper, so it is only called when none
        // exists; a prepared Looper lets Handlers be created on this thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    @Override
    public void onLoaded() {
        manager.onLoaded();
    }

    @Override
    public void onFailed(final String data, final AErrorCode errorCode) {
        manager.onFailed(data, errorCode);
    }

    @Override
    public void onStarted() {
        manager.onStarted();
    }

    @Override
    public void onClicked() {
        manager.onClicked();
    }

    @Override
    public void onCompleted() {
        manager.onCompleted();
    }

    @Override
    public void onClosed() {
        manager.onClosed();
    }

    @Override
    public void presentAdvertisement(ViewManager viewManager) {
        // Only records the view manager; nothing here starts the video screen.
        this.finalViewManager = viewManager;
    }
}
