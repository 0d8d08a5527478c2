/*
 * Turns a banner response into a static visual object, tells the ad manager the outcome, and
 * builds the view on request. processAdContent fills the vto field, registers this resolver as the
 * manager's command listener and calls onLoaded; any exception instead ends in onFailed with
 * NO_FILL. presentAdvertisement later reads that vto to get a presenter.
 */
package com.calrorel.sdk.domain.resolver.advertisement;

import android.content.Context;

import com.calrorel.sdk.domain.handler.AssetsHandlerFabric;
import com.calrorel.sdk.domain.handler.StaticAssetsHandler;
import com.calrorel.sdk.domain.presenter.AbstractViewPresenter;
import com.calrorel.sdk.domain.resolver.AbstractContentResolver;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

/**
 * Banner advertisement content resolver.
 */
public final class BannerContentResolver extends AbstractContentResolver<Object, WeakReference<Context>, AdResponseDto> implements ICommandListener {

    /**
     * Current advertisement view presenter.
     */
    private AbstractViewPresenter viewPresenter;

    /**
     * Current advertisement visual transfer object.
     */
    private AbstractVto vto;

    public BannerContentResolver(DataTransitionListener transitionListener) {
        super(transitionListener);
    }

    @Override
    public final Object processAdContent(AdResponseDto adResponse) {
        try {
            // The returned handler is not kept; an exception thrown here skips the remaining steps
            // and ends in the NO_FILL report below.
            AssetsHandlerFabric.getAssetsHandler(adResponse);
            this.vto = StaticAssetsHandler.prepareAssets(adResponse);

            AbstractAdManager adManager = this.getTransitionListener().getAdManager();
            // Set before onLoaded, so the listener is already in place when the manager learns the
            // load finished.
            adManager.setCommandListener(this);
            adManager.onLoaded();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.getTransitionListener().getAdManager().onFailed(ex.getMessage(), AErrorCode.NO_FILL);
        }

        // Always null; the outcome travels through onLoaded or onFailed instead.
        return null;
    }

    @Override
    public final void presentAdvertisement(WeakReference<Context> currentContextWR) {
        // Uses the vto from the last processAdContent; if that never assigned it, the presenter
        // receives null.
        this.viewPresenter = this.getViewPresenterFabric().getPresenter(currentContextWR, this.vto);

        this.viewPresenter.buildAdView();
        this.viewPresenter.prepareAdView();
    }
}
