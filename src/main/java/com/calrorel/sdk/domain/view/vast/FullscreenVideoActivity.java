/*
 * Builds the full-screen video ad layout in code and adds a round countdown that gates closing: a
 * close control appears, and back is honoured, only once a six-second countdown has run out or
 * playback has completed. The base class calls createManualContentView from onCreate and then
 * calls updateTiming on the UI thread every period milliseconds. This override first lets the base
 * class refresh the time text and progress bar, then advances its own countdown by one period.
 * Because the base timer is cancelled on pause and restarted on resume, the countdown pauses with
 * the video and continues from where it stopped.
 */
package com.calrorel.sdk.domain.view.vast;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrorel.sdk.domain.view.RoundTimerView;
import com.calrorel.sdk.model.util.view.Dips;

public class FullscreenVideoActivity extends VideoActivity {

    private RoundTimerView timerView;

    /**
     * Countdown length in milliseconds; with the base period of 150 ms it takes 40 ticks to reach
     * zero.
     */
    private int duration = 6 * 1000;
    /**
     * Remaining countdown time, lowered by period on each tick; it is never reset, so the
     * countdown runs once per activity instance.
     */
    private int timeLeft = duration;
    private boolean isTimeOver;

    @Override
    final protected void createManualContentView() {
        // Children of this FrameLayout stack in the order they are added below, so the timer view
        // is drawn over the link, the bottom strip and the video.
        mainContainer = new FrameLayout(this);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mainContainer.setLayoutParams(rootParams);
        mainContainer.setBackgroundResource(android.R.color.black);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);


        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins the vertical strip of time text and progress bar to the bottom edge.
        progressParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(progressParams);

        videoView = new VideoView(this);
        FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT height with centre gravity keeps the video vertically centred with black
        // above and below.
        videoViewParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoViewParams);

        learnMoreTextView = new TextView(this);
        learnMoreTextView.setClickable(true);
        int padding = Dips.dipsToIntPixels(13, this);
        learnMoreTextView.setPadding(padding, padding, padding, padding);
        learnMoreTextView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        learnMoreTextView.setText("VISIT SITE");
        FrameLayout.LayoutParams linkParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        linkParams.gravity = Gravity.RIGHT | Gravity.TOP;
        learnMoreTextView.setLayoutParams(linkParams);


        // The horizontal style gives a determinate bar that takes the 0 to 100 values set by the
        // base updateTiming; the colour filter tints its fill yellow.
        progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);


        progressbar.getProgressDrawable().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                4);
        // Replaces the raw 4 pixels given to the constructor with 4 dp, so the bar has the same
        // physical height on every density.
        progressBarParams.height = Dips.dipsToIntPixels(4, this);
        progressBarParams.topMargin = Dips.dipsToIntPixels(5, this);
        progressbar.setLayoutParams(progressBarParams);


        timeLeftTextView = new TextView(this);
        timeLeftTextView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        timeLeftTextView.setTextSize(10);
        // Placeholder text that the first updateTiming tick overwrites.
        timeLeftTextView.setText("TIME LEFT : (0:14)");
        LinearLayout.LayoutParams timeLeftParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        timeLeftParams.leftMargin = Dips.dipsToIntPixels(8, this);
        timeLeftTextView.setLayoutParams(timeLeftParams);
        bottomLayout.addView(timeLeftTextView);
        bottomLayout.addView(progressbar);


        timerView = new RoundTimerView(this);
        // closeActivity reports the close and stops the timer, then finish removes the screen.
        timerView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
                finish();
            }
        });

        mainContainer.addView(videoView);
        mainContainer.addView(learnMoreTextView);
        mainContainer.addView(bottomLayout);
        mainContainer.addView(timerView);
        setContentView(mainContainer);

    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the countdown has expired or the video has completed.
        if(isTimeOver || isCompleted) {
            closeActivity();
            super.onBackPressed();
        }
    }


    @Override
    protected final void updateTiming() {
        super.updateTiming();

        // After expiry the timer view is switched to its close state once; isTimeOver makes later
        // ticks return without touching the view again.
        if(timeLeft <= 0){
            if(!isTimeOver){
                isTimeOver = true;

                timerView.hideTimer();
                timerView.showCloseView();
            }
            return;
        }

        // Whole seconds, truncated: a timeLeft of 5850 shows 5.
        int seconds = timeLeft /1000;

        timerView.setSecondsValue(seconds);
        // Fraction of the countdown already elapsed: with timeLeft 4500 of 6000 this is 0.25,
        // giving progress 25.
        float percent = 1 - ((float)timeLeft / (float)duration);
        int progress = (int) (percent * 100);
        System.out.println(progress);
        timerView.setTimerProgress(progress);

        // Decremented after the display update, so the first tick shows 6 seconds and 0 progress.
        timeLeft -= period;
    }


}
