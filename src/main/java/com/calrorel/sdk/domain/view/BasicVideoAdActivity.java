package com.calrorel.sdk.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrorel.sdk.domain.enumeration.AdFormat;
import com.calrorel.sdk.domain.view.vast.FullscreenVideoActivity;
import com.calrorel.sdk.domain.view.vast.RewardedVideoActivity;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;

import java.lang.ref.WeakReference;

/**
 * Base of the video ad screens. The view manager that reports their events is handed over when a
 * screen is started.
 */
public abstract class BasicVideoAdActivity extends Activity {

    protected static WeakReference<AbstractViewManager> viewManager;

    protected static AbstractViewManager getViewManager() {
        return viewManager.get();
    }

    /**
     * Opens RewardedVideoActivity for a rewarded video, FullscreenVideoActivity for any other, with
     * the video under the "VTO" extra.
     */
    public static void startAdvertisement(WeakReference<Context> context, VideoVto vto,
                                          WeakReference<AbstractViewManager> viewManager) {
        BasicVideoAdActivity.viewManager = viewManager;
        Context caller = context.get();
        Class<?> screen = vto.getAdFormat() == AdFormat.REWARDED ? RewardedVideoActivity.class : FullscreenVideoActivity.class;
        Intent intent = new Intent(caller, screen);
        intent.putExtra("VTO", vto);
        // Started from a non-activity context, the screen needs a task of its own.
        if (!(caller instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        caller.startActivity(intent);
    }
}
