/*
 * Builds the rewarded video layout in code: a black full-screen container holding the centred
 * video, a "LEARN MORE" link in the top right corner, and a bottom strip with the remaining-time
 * text above a yellow progress bar. Unlike the full-screen variant there is no close control, so
 * back is the only way out, and only after playback completes. The base class calls
 * createManualContentView from onCreate and then attaches its listeners and timer to the views
 * assigned here, so videoView, learnMoreTextView, timeLeftTextView and progressbar must all be set
 * before this method returns.
 */
package com.calrorel.sdk.domain.view.vast;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrorel.sdk.model.util.view.Dips;

public class RewardedVideoActivity extends VideoActivity {

    @Override
    final protected void createManualContentView() {
        // Children of this FrameLayout stack in add order, so the link and bottom strip are drawn
        // over the video.
        mainContainer = new FrameLayout(this);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mainContainer.setLayoutParams(rootParams);
        mainContainer.setBackgroundResource(android.R.color.black);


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
        // 13 dp of padding on every side enlarges the link's touch area beyond its text.
        int padding = Dips.dipsToIntPixels(13, this);
        learnMoreTextView.setPadding(padding, padding, padding, padding);
        learnMoreTextView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        learnMoreTextView.setText("LEARN MORE");
        FrameLayout.LayoutParams linkParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        linkParams.gravity = Gravity.RIGHT | Gravity.TOP;
        learnMoreTextView.setLayoutParams(linkParams);


        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins the strip to the bottom edge of the container.
        progressParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(progressParams);


        timeLeftTextView = new TextView(this);
        timeLeftTextView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        timeLeftTextView.setTextSize(10);
        // Placeholder text that the base updateTiming overwrites on its first tick.
        timeLeftTextView.setText("TIME LEFT : (0:14)");
        LinearLayout.LayoutParams timeLeftParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        timeLeftParams.leftMargin = Dips.dipsToIntPixels(8, this);
        timeLeftTextView.setLayoutParams(timeLeftParams);
        bottomLayout.addView(timeLeftTextView);


        // The horizontal style gives a determinate 0 to 100 bar that updateTiming fills; the
        // colour filter tints it yellow.
        progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.getProgressDrawable().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                4);
        // Replaces the raw 4 pixels passed to the constructor with 4 dp.
        progressBarParams.height = Dips.dipsToIntPixels(4, this);
        progressBarParams.topMargin = Dips.dipsToIntPixels(5, this);
        progressbar.setLayoutParams(progressBarParams);
        bottomLayout.addView(progressbar);

        mainContainer.addView(videoView);
        mainContainer.addView(learnMoreTextView);
        mainContainer.addView(bottomLayout);
        // The base class has already applied its window flags before this call, as those must
        // precede setting the content view.
        setContentView(mainContainer);

    }

    @Override
    public void onBackPressed() {
        // Back is ignored until isCompleted is set by the base class completion listener; then it
        // reports the close, as the other video screen does.
        if (isCompleted) {
            closeActivity();
            super.onBackPressed();
        }
    }


}
