/*
 * Base for ad view presenters. It stores the context and ad manager and builds a ViewManagerFabric
 * from them, so subclass constructors can fetch their view manager. Subclasses implement
 * buildAdView and prepareAdView.
 */
package com.calrorel.sdk.domain.presenter;

import android.content.Context;

import com.calrorel.sdk.domain.view.ViewManagerFabric;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public abstract class AbstractViewPresenter<T extends AbstractAdManager, N extends AbstractVto> {

    protected ViewManagerFabric managerFabric;
    private WeakReference<Context> context;
    private AbstractAdManager adManager;

    public AbstractViewPresenter(WeakReference<Context> context, T adManager) {
        this.context = context;
        this.adManager = adManager;

        managerFabric = new ViewManagerFabric(context, this.adManager);
    }

    public abstract void buildAdView();
    public abstract void prepareAdView();
}
