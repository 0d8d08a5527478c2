/*
 * Adds a countdown to the base fullscreen static view. After the base setup, it places a
 * RoundTimerView with a close button in the main container, tracks the impression and reports the
 * start. resume() starts a Timer that, every 250 ms, hops to the UI thread, updates the seconds
 * and progress shown, and subtracts one tick from a 5000 ms budget. When the budget is spent, it
 * stops the timer, shows the close view and fires the finish callback. pause() cancels the timer
 * but keeps timeLeft, so the next resume continues where the countdown stopped.
 */
package com.calrorel.sdk.domain.view.web;

import android.app.Activity;
import android.view.View;

import com.calrorel.sdk.domain.media.OnTimerFinish;
import com.calrorel.sdk.domain.tracking.TrackingManager;
import com.calrorel.sdk.domain.view.AbstractViewManager;
import com.calrorel.sdk.domain.view.BaseFullscreenStaticView;
import com.calrorel.sdk.domain.view.RoundTimerView;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

final class FullscreenStaticView extends BaseFullscreenStaticView {
    @SuppressWarnings("WeakerAccess")
    RoundTimerView timerView;
    @SuppressWarnings("WeakerAccess")
    Timer timer;
    final int duration;
    final int tickTime;
    int timeLeft;
    OnTimerFinish onTimerFinish;

    public FullscreenStaticView(final FullscreenImageActivity activity, final WebPageVto webPageVto, final AbstractViewManager viewManager, OnTimerFinish onTimerFinish) {
        super(activity, webPageVto, viewManager);
        // With 250 ms ticks, the tick that sees 0 comes 5000 ms after start if there are no
        // pauses.
        duration = 5000;
        tickTime = 250;
        timeLeft = duration;
        this.onTimerFinish = onTimerFinish;
    }

    @Override
    public final void setup(final Activity context, final WebPageVto webPageVto) {
        super.setup(context, webPageVto);

        // Weak reference to the activity, used by the timer task to reach runOnUiThread.
        this.context = new WeakReference<>(context);

        //Timer
        timerView = new RoundTimerView(context);
        // Hidden until resume() makes it visible.
        timerView.setTimerVisibility(View.GONE);
        timerView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("***: CLOSED");
                // Finishing the activity leads to its onDestroy, which reports the close.
                context.finish();
            }
        });
        mainContainer.addView(timerView);

        //Tracking
        TrackingManager.simpleTrack(this.context, this.webPageVto.impressionTrackingUrl);

        //Events
        this.viewManager.onStarted();
    }

    void resume() {
        // Cancels any running timer first, so repeated resumes never leave two timers ticking.
        closeTimer();
        timerView.setTimerVisibility(View.VISIBLE);
        // Once the countdown has run out, resuming shows the view but starts no new timer.
        if (timeLeft > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context.get()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timeLeft <= 0) {
                                closeTimer();
                                timerView.hideTimer();
                                timerView.showCloseView();
                                onTimerFinish.onTimerFinish();
                            }

                            //Обновляем отображалку с оставшимся таймером
                            timerView.setSecondsValue(timeLeft / 1000);
                            //Обновляем прогресс
                            int progress = (int) ((1.f - (float) timeLeft / (float) duration) * 100.f);
                            timerView.setTimerProgress(progress);

                            // Decremented after drawing, so the first tick, which fires
                            // immediately, shows the full 5000 ms.
                            timeLeft -= tickTime;
                        }
                    });
                }
            }, 0, tickTime);
        }
    }

    void pause() {
        closeTimer();
    }

    /**
     * Does nothing when no timer is running; clearing the field keeps a second call from
     * cancelling a stale timer.
     */
    final void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
