/*
 * Presents video ads. The constructor gets a VastViewManager for the VideoVto from the fabric, and
 * prepareAdView later starts the matching video activity on the main thread. buildAdView only
 * logs. The posted task reads its context and video data from that view manager, not from this
 * presenter's own vto.
 */
package com.calrorel.sdk.domain.presenter.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrorel.sdk.domain.presenter.AbstractViewPresenter;
import com.calrorel.sdk.domain.view.vast.FullscreenVideoActivity;
import com.calrorel.sdk.domain.view.vast.RewardedVideoActivity;
import com.calrorel.sdk.domain.view.vast.VastViewManager;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.manager.advertisement.AbstractAdManager;

import java.lang.ref.WeakReference;

public final class VideoViewPresenter extends AbstractViewPresenter<AbstractAdManager, VideoVto> {

    VastViewManager viewManager;

    private VideoVto vto;

    public VideoViewPresenter(WeakReference<Context> context, AbstractAdManager adManager, VideoVto vto) {
        super(context, adManager);
        this.vto = vto;
        // The cast throws ClassCastException if the fabric returns a different manager type for
        // this VideoVto.
        this.viewManager = (VastViewManager) managerFabric.getViewManager(this.vto);
    }

    public void buildAdView() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v("API_A", "initAd: VastViewManager");
            }
        });
    }

    @Override
    public void prepareAdView() {
        // Posting to the main looper lets prepareAdView be called from any thread while the
        // activity is still started on the UI thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only REWARDED and FULLSCREEN_D start an activity; other formats do nothing. The
                // view manager is passed inside a WeakReference, so the activity does not keep it
                // reachable.
                switch (viewManager.videoVto.adFormat) {
                    case REWARDED:
                        RewardedVideoActivity.startAdvertisement(viewManager.context, viewManager.videoVto,
                                new WeakReference<>(viewManager));
                        break;
                    case FULLSCREEN_D:
                        FullscreenVideoActivity.startAdvertisement(viewManager.context, viewManager.videoVto,
                                new WeakReference<>(viewManager));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
