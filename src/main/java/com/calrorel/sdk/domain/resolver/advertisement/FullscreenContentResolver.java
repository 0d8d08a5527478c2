/*
 * Resolves two kinds of fullscreen response, chosen by the response's ad format. FULLSCREEN_S
 * builds a static visual object and reports onLoaded at once. FULLSCREEN_D builds a VideoVto and
 * reports onLoaded only after MediaManager supplies a local video file path. Both register this
 * resolver as the ad manager's command listener first; any other format or thrown exception
 * becomes onFailed with NO_FILL.
 */
package com.calrorel.sdk.domain.resolver.advertisement;

import android.content.Context;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.handler.AssetsHandlerFabric;
import com.calrorel.sdk.domain.handler.DynamicAssetsHandler;
import com.calrorel.sdk.domain.handler.StaticAssetsHandler;
import com.calrorel.sdk.domain.media.MediaManager;
import com.calrorel.sdk.domain.media.OnVideoGetListener;
import com.calrorel.sdk.domain.presenter.AbstractViewPresenter;
import com.calrorel.sdk.domain.resolver.AbstractContentResolver;
import com.calrorel.sdk.model.dto.domain.vto.AbstractVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.mediation.response.AdResponseDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.model.listener.domain.ICommandListener;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

/**
 * Fullscreen advertisement content resolver, handling both static and dynamic fullscreen ads.
 */
public final class FullscreenContentResolver extends AbstractContentResolver<Object, WeakReference<Context>, AdResponseDto> implements ICommandListener {

    /**
     * Current advertisement view presenter.
     */
    private AbstractViewPresenter viewPresenter;

    /**
     * Current advertisement visual transfer object.
     */
    AbstractVto vto;

    /**
     * Current advertisement format type. Generally is used for determination of fullscreen ad type, since both are supported.
     */
    private AdFormat adFormat;

    /**
     * Current broadcasting ad manager.
     */
    AbstractAdManager adManager;

    public FullscreenContentResolver(DataTransitionListener transitionListener) {
        super(transitionListener);
    }

    @Override
    public final Object processAdContent(AdResponseDto adResponse) {
        // Read outside the try, so a null adResponse throws to the caller rather than being
        // reported; a null format instead throws at the switch inside the try and ends as NO_FILL.
        this.adFormat = adResponse.getAdFormat();

        try {
            switch (this.adFormat) {
                case FULLSCREEN_S: {
                    this.vto = this.prepareData(adResponse);

                    // A local variable, so the adManager field keeps its earlier value in this
                    // branch.
                    AbstractAdManager adManager = this.getTransitionListener().getAdManager();
                    adManager.setCommandListener(this);
                    adManager.onLoaded();

                    break;
                }
                case FULLSCREEN_D: {
                    this.vto = this.prepareData(adResponse);

                    // The callback below reads this field, not a local, when it fires.
                    this.adManager = this.getTransitionListener().getAdManager();
                    this.adManager.setCommandListener(this);

                    // If the prepared object is not a VideoVto, the cast throws and the catch
                    // reports NO_FILL. Loading finishes asynchronously, so this method returns
                    // before onLoaded or onFailed is called.
                    MediaManager.getInstance().getVideo(((VideoVto) this.vto).contentUri, new OnVideoGetListener() {
                        @Override
                        public void onSuccess(String videoFilePath) {
                            ((VideoVto) vto).videoFilePath = videoFilePath;

                            // The path is stored first, so the vto carries it by the time the
                            // manager is notified.
                            adManager.onLoaded();
                        }

                        @Override
                        public void onFailure(String error) {
                            adManager.onFailed(error, AErrorCode.NO_FILL);
                        }
                    });

                    break;
                }
                default: {
                    // Any other format fails with an empty message.
                    this.getTransitionListener().getAdManager().onFailed("", AErrorCode.NO_FILL);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions from preparation, the casts or the switch itself end here; the message
            // passed on may be null.
            this.getTransitionListener().getAdManager().onFailed(ex.getMessage(), AErrorCode.NO_FILL);
        }

        return null;
    }

    @Override
    public final void presentAdvertisement(WeakReference<Context> currentContextWR) {
        this.viewPresenter = this.getViewPresenterFabric().getPresenter(currentContextWR, this.vto);

        this.viewPresenter.buildAdView();
        this.viewPresenter.prepareAdView();
    }

    /**
     * Builds the vto for the current adFormat, so adFormat must be set first; for FULLSCREEN_D, a
     * handler that is not a DynamicAssetsHandler throws ClassCastException to the caller.
     */
    private AbstractVto prepareData(AdResponseDto adResponse) throws Exception {
        switch (this.adFormat) {
            case FULLSCREEN_S: {
                AssetsHandlerFabric.getAssetsHandler(adResponse);
                return StaticAssetsHandler.prepareAssets(adResponse);
            }
            case FULLSCREEN_D: {
                DynamicAssetsHandler assetsHandler = (DynamicAssetsHandler) AssetsHandlerFabric.getAssetsHandler(adResponse);
                return assetsHandler.prepareAssets(adResponse);
            }
            default: {
                // Reached only if called with a format outside the two fullscreen ones;
                // processAdContent calls this just from those cases.
                this.getTransitionListener().getAdManager().onFailed("", AErrorCode.NO_FILL);
                return null;
            }
        }
    }
}
