/*
 * Resolves rewarded responses as video ads. The dynamic handler builds a VideoVto, this resolver
 * registers as the ad manager's command listener, and MediaManager fetches the video before the
 * manager hears onLoaded or onFailed. presentAdvertisement then asks the presenter fabric for a
 * video presenter built from that vto.
 */
package com.calrorel.sdk.domain.resolver.advertisement;

import android.content.Context;

import com.calrorel.sdk.domain.handler.AssetsHandlerFabric;
import com.calrorel.sdk.domain.handler.DynamicAssetsHandler;
import com.calrorel.sdk.domain.media.MediaManager;
import com.calrorel.sdk.domain.media.OnVideoGetListener;
import com.calrorel.sdk.domain.presenter.frame.VideoViewPresenter;
import com.calrorel.sdk.domain.resolver.AbstractContentResolver;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

/**
 * Rewarded advertisement content resolver.
 */
public final class RewardedContentResolver extends AbstractContentResolver<Object, WeakReference<Context>, AdResponseDto> implements ICommandListener {
    /**
     * Current advertisement view presenter.
     */
    private VideoViewPresenter viewPresenter;

    /**
     * Current advertisement visual transfer object.
     */
    VideoVto vto;

    /**
     * Current broadcasting ad manager.
     */
    AbstractAdManager adManager;

    public RewardedContentResolver(DataTransitionListener transitionListener) {
        super(transitionListener);
    }

    @Override
    public final Object processAdContent(AdResponseDto adResponse) {
        try {
            // Every response is treated as dynamic video. Any other handler type throws
            // ClassCastException and is reported as NO_FILL.
            DynamicAssetsHandler assetsHandler = (DynamicAssetsHandler) AssetsHandlerFabric.getAssetsHandler(adResponse);
            this.vto = assetsHandler.prepareAssets(adResponse);

            // Kept in a field because the callback reads it when it fires, after this method has
            // returned.
            this.adManager = this.getTransitionListener().getAdManager();
            this.adManager.setCommandListener(this);

            // Loading completes asynchronously; the listener was registered before this, so it is
            // in place whenever onLoaded arrives.
            MediaManager.getInstance().getVideo(this.vto.contentUri, new OnVideoGetListener() {
                @Override
                public void onSuccess(String videoFilePath) {
                    // The path is set before onLoaded, so the vto is complete when the manager is
                    // notified.
                    vto.videoFilePath = videoFilePath;

                    adManager.onLoaded();
                }

                @Override
                public void onFailure(String error) {
                    adManager.onFailed(error, AErrorCode.NO_FILL);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Covers failures up to starting the fetch; errors after that arrive through onFailure
            // above.
            this.getTransitionListener().getAdManager().onFailed(ex.getMessage(), AErrorCode.NO_FILL);
        }

        return null;
    }

    @Override
    public final void presentAdvertisement(WeakReference<Context> currentContextWR) {
        // This cast is outside any try: a presenter of another type throws ClassCastException to
        // the caller. If processing never assigned vto, null is passed.
        this.viewPresenter = (VideoViewPresenter) this.getViewPresenterFabric().getPresenter(currentContextWR, this.vto);

        this.viewPresenter.buildAdView();
        this.viewPresenter.prepareAdView();
    }
}
