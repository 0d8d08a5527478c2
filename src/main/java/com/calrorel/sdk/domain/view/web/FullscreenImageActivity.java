/*
 * Shows a fullscreen static ad as an activity. onCreate reads the WebPageVto passed in the intent
 * extras under "VTO", fixes the orientation, notifies the listener and builds a
 * FullscreenStaticView that runs a countdown. onResume and onPause start and stop that countdown.
 * The countdown's finish callback sets isCompleted, which unlocks the back button. onDestroy
 * reports the close to the listener.
 */
package com.calrorel.sdk.domain.view.web;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.calrorel.sdk.domain.media.OnTimerFinish;
import com.calrorel.sdk.domain.view.BasicStaticAdActivity;
import com.calrorel.sdk.domain.view.ViewManager;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;

/**
 * Активность для показа полноэкранной рекламы
 */
public class FullscreenImageActivity extends BasicStaticAdActivity implements ViewManager {
    /**
     * TAG для отладки
     */

    private static final String TAG = FullscreenImageActivity.class.getCanonicalName();
    private FullscreenStaticView fullscreenStaticView;
    private WebPageVto webVto;
    /**
     * Set only by the countdown's finish callback; until it is set, back presses are ignored.
     */
    boolean isCompleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the title bar and hides the status bar so the ad covers the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Throws if the intent carries no extras or if the extra is not a WebPageVto.
        webVto = (WebPageVto) this.getIntent().getExtras().get("VTO");
        // An orientation value of 0 gives landscape; any other value, for example 1, gives
        // portrait.
        this.setRequestedOrientation((webVto.screenOrientation == 0) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //1. Уведомляем viewManager
        getViewManager().presentAdvertisement(FullscreenImageActivity.this);

        //2. Запускаем воспроизведение
        fullscreenStaticView = new FullscreenStaticView(this, webVto, getViewManager(), new OnTimerFinish() {
            @Override
            public void onTimerFinish() {
                isCompleted = true;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        fullscreenStaticView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fullscreenStaticView.pause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "release: ");

        // Reports the close before the base class tears down the activity.
        getViewManager().onClosed();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed until the countdown has finished.
        if (isCompleted) super.onBackPressed();
    }

}
