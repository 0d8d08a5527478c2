/*
 * Presents static web ads. The constructor gets a WebViewManager for the WebPageVto from the
 * fabric. prepareAdView then, on the main thread, either builds a banner or starts a fullscreen
 * image activity, while buildAdView only logs.
 */
package com.calrorel.sdk.domain.presenter.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrorel.sdk.domain.presenter.AbstractViewPresenter;
import com.calrorel.sdk.domain.view.web.BannerViewManager;
import com.calrorel.sdk.domain.view.web.FullscreenImageActivity;
import com.calrorel.sdk.domain.view.web.WebViewManager;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class WebViewPresenter extends AbstractViewPresenter<AbstractAdManager, WebPageVto> {

    WebViewManager viewManager;

    private WebPageVto vto;

    public WebViewPresenter(WeakReference<Context> context, AbstractAdManager adManager, WebPageVto vto) {
        super(context, adManager);
        this.vto = vto;
        // The cast throws ClassCastException if the fabric returns a different manager type for
        // this WebPageVto.
        this.viewManager = (WebViewManager) managerFabric.getViewManager(this.vto);
    }

    public void buildAdView() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v("API_A", "initAd: WebViewManager");
            }
        });
    }

    @Override
    public void prepareAdView() {
        // The work is posted to the main looper because views are created and activities started
        // there, whatever thread calls this method.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The format comes from the view manager's WebPageVto, not this presenter's field.
                // For BANNER, the new BannerViewManager is not kept, so all of its effect comes
                // from its constructor, which also gets the ad manager. FULLSCREEN_S starts the
                // image activity, and every other format is ignored.
                switch (viewManager.webVto.adFormat) {
                    case BANNER:
                        new BannerViewManager(viewManager.context, viewManager.webVto, new WeakReference<>(viewManager),
                                viewManager.manager);
                        break;
                    case FULLSCREEN_S:
                        FullscreenImageActivity.startAdvertisement(viewManager.context, viewManager.webVto,
                                new WeakReference<>(viewManager));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
