/*
 * Passes each lifecycle event from the view layer (loaded, failed, started, clicked, completed,
 * closed) straight to the ad manager, and records which ViewManager presents the ad. The
 * constructor prepares a Looper on the calling thread if it has none, so that view code created on
 * that thread has one.
 */
package com.calrorel.sdk.domain.view.web;

import android.content.Context;
import android.os.Looper;

import com.calrorel.sdk.domain.view.AbstractViewManager;
import com.calrorel.sdk.domain.view.ViewManager;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public final class WebViewManager extends AbstractViewManager {
    public WeakReference<Context> context;
    public WebPageVto webVto;
    public AbstractAdManager manager;
    /**
     * The presenter registered last through presentAdvertisement.
     */
    private ViewManager finalViewManager;

    public WebViewManager(WeakReference<Context> context, WebPageVto webVto, AbstractAdManager manager) {
        this.context = context;
        this.webVto = webVto;
        this.manager = manager;

        // Looper.prepare throws if the thread already has a looper, so it runs only when myLooper
        // returns null.
        if (Looper.myLooper() == null) {
            // Если нет Looper, то делаем его
            Looper.prepare();
        }
    }

    @Override
    public final void onLoaded() {
        manager.onLoaded();
    }

    @Override
    public final void onFailed(String reason, AErrorCode errorCode) {
        manager.onFailed(reason, errorCode);
    }

    @Override
    public final void onStarted() {
        manager.onStarted();
    }

    @Override
    public final void onClicked() {
        manager.onClicked();
    }

    @Override
    public final void onCompleted() {
        manager.onCompleted();
    }

    @Override
    public final void onClosed() {
        manager.onClosed();
    }

    /**
     * Запоминает {@link ViewManager}, отображающий рекламу.
     *
     * @param viewManager {@link ViewManager} для отображения данных
     */
    @Override
    public final void presentAdvertisement(ViewManager viewManager) {
        // A later call replaces the earlier presenter; only one is kept.
        this.finalViewManager = viewManager;
    }
}
