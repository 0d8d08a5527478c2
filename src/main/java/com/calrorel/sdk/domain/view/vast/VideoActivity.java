/*
 * Base screen for the video ads. onCreate reads a VideoVto from the intent extra "VTO", fixes
 * orientation, has the subclass build its views, then wires the completion, rendering-start and
 * click listeners, starts playback and tracks the impression. show() starts playback and a Timer
 * that calls updateTiming on the UI thread every period milliseconds. Events reach
 * getViewManager() as started (once), clicked, completed and closed. Pausing saves the position
 * and stops the timer; resuming, or returning from the landing page, restarts playback and seeks
 * back to that position.
 */
package com.calrorel.sdk.domain.view.vast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrorel.sdk.domain.tracking.TrackingManager;
import com.calrorel.sdk.domain.view.BasicVideoAdActivity;
import com.calrorel.sdk.domain.view.VideoEndFullscreenStaticView;
import com.calrorel.sdk.model.dto.domain.vto.impl.VideoVto;
import com.calrorel.sdk.model.dto.domain.vto.impl.component.WebPageVto;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class VideoActivity extends BasicVideoAdActivity {

    /**
     * Identifies the return from the landing page in onActivityResult.
     */
    private final int LANDING_PAGE_REQUEST_CODE = 777;


    protected TextView learnMoreTextView;
    protected FrameLayout mainContainer;

    VideoVto videoVto;
    private String videoPath;

    protected ProgressBar progressbar;
    protected TextView timeLeftTextView;
    protected Timer timer;
    /**
     * Timer interval in milliseconds; subclasses also use it as the step of their own countdowns.
     */
    protected int period = 150;
    private int videoCurrentPosition;

    String landingPageUrl;

    private boolean isStartSent;
    protected boolean isCompleted;
    protected VideoView videoView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before the content view is set, which
        // createManualContentView does further down, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching intent must carry a VideoVto under the extra "VTO".
        videoVto = (VideoVto) getIntent().getExtras().get("VTO");
        videoPath = videoVto.videoFilePath;
        landingPageUrl = videoVto.targetUri;
        // An orientation value of 0 selects landscape; any other value selects portrait.
        setRequestedOrientation(videoVto.screenOrientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Must assign every view the listeners below use, since they are dereferenced right
            // after this call.
            createManualContentView();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                // isCompleted is what the subclasses check before honouring back.
                isCompleted = true;
                System.out.println("***: COMPLETED");
                getViewManager().onCompleted();
                closeTimer();

                // Show the end screen once playback is finished
                WebPageVto webPageVto = new WebPageVto();
                webPageVto.targetUrl = videoVto.targetUri;
                webPageVto.content = videoVto.endScreenContent;
                webPageVto.impressionTrackingUrl = videoVto.impressionUri;
                webPageVto.adFormat = videoVto.adFormat;
                webPageVto.screenOrientation = videoVto.screenOrientation;
                webPageVto.clickTrackingUrl = videoVto.clickUri;
                new VideoEndFullscreenStaticView(VideoActivity.this, webPageVto, getViewManager());
            }
        });

        // The rendering-start info event only exists from API 17; below that show() reports the
        // start straight after starting playback.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoStarted();
                        return true;
                    }
                    return false;
                }
            });

        }

        learnMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                System.out.println("***: CLICKED");
                getViewManager().onClicked();
                TrackingManager.simpleTrack(new WeakReference<Context>(VideoActivity.this), videoVto.clickUri);
                // With no landing page URL the click is still reported and tracked, but nothing is
                // opened; a result request is used so the return triggers onActivityResult and
                // playback resumes.
                if (landingPageUrl != null)
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl)), LANDING_PAGE_REQUEST_CODE);
            }
        });

        show();

        TrackingManager.simpleTrack(new WeakReference<Context>(this), videoVto.impressionUri);


    }

    private void show() {
        videoView.setVideoPath(videoPath);
        videoView.start();

        // Older platforms have no rendering-start info event
        if (Build.VERSION.SDK_INT < 17)
            videoStarted();

        // show() runs from onCreate, onResume and onActivityResult, and returning from the landing
        // page hits both of the latter; cancelling first keeps a single timer running.
        closeTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // TimerTask runs on a background thread, so updateTiming is posted to the UI
                // thread, where the views can be changed.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        updateTiming();
                    }
                });
            }
        }, 0, period);
    }

    final void videoStarted() {
        // Start is only reported once, when playback begins at position 0, so resuming does not
        // report it again.
        if (videoCurrentPosition == 0 && !isStartSent) {
            System.out.println("***: STARTED");
            getViewManager().onStarted();
            isStartSent = true;
        }
    }


    protected void updateTiming() {

        // Example: a duration of 90000 and position 15500 give leftTime 74500 and percent 17.
        int leftTime = videoView.getDuration() - videoView.getCurrentPosition();
        int percent = videoView.getCurrentPosition() * 100 / videoView.getDuration();

        // Stops ticking once playback reaches the end; the completion listener also stops it.
        if (percent >= 100)
            closeTimer();


        // Formats minutes and zero-padded seconds: leftTime 65000 becomes "(1:05)" and 74500
        // becomes "(1:14)".
        timeLeftTextView.setText("TIME LEFT : " + "(" + (leftTime / 1000 / 60) + ":" + ((leftTime / 1000) % 60 < 10 ? "0" + (leftTime / 1000) % 60 : (leftTime / 1000) % 60) + ")");
        progressbar.setProgress(percent);


    }


    @Override
    public void onPause() {
        videoView.pause();
        // Saved after pausing so resume can seek back; a non-zero value also keeps videoStarted
        // from reporting the start again.
        videoCurrentPosition = videoView.getCurrentPosition();
        super.onPause();
        closeTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // show() resets the path and starts from the beginning, so the seek must follow it.
        show();
        videoView.seekTo(videoCurrentPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LANDING_PAGE_REQUEST_CODE) {
            show();
            videoView.seekTo(videoCurrentPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports the close and stops the timer; callers are responsible for finishing the activity.
     */
    protected final void closeActivity() {
        System.out.println("***: CLOSED");
        getViewManager().onClosed();
        closeTimer();
    }

    /**
     * Clearing the field after cancelling lets this be called any number of times.
     */
    final void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Called once from onCreate; must build the layout, assign the shared view fields and call
     * setContentView.
     */
    protected abstract void createManualContentView();
}
