/*
 * Draws a small round countdown badge for the top-left corner of a FrameLayout parent: a
 * translucent black oval behind an arc-progress ring and a bold seconds label, with a hidden bold
 * "X" close label stacked over them. Callers drive the countdown by setting progress and the
 * seconds text. They then call hideTimer and showCloseView to swap it for the close control, whose
 * clicks go to the listener given to setCloseClickListener.
 */
package com.calrorel.sdk.domain.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrorel.sdk.model.util.view.Dips;

public final class RoundTimerView extends FrameLayout {

    private Context context;

    private ArcProgress arcProgress;
    private TextView secondsTextView;
    private TextView closeTextView;


    public RoundTimerView(Context pContext) {
        super(pContext);
        context = pContext;

        int padding = Dips.dipsToIntPixels(13, context);
        int size = Dips.dipsToIntPixels(34, context);

        // The badge is a 34-dip square with 13-dip margins; gravity and margins in these
        // FrameLayout params take effect only when the parent is a FrameLayout.
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.setMargins(padding, padding, padding, padding);
        setLayoutParams(layoutParams);


        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // All three children share this one params object; the 3-pixel margin is in raw pixels,
        // not dips, and keeps them just inside the oval.
        layoutParams2.setMargins(3, 3, 3, 3);

        arcProgress = new ArcProgress(context);
        arcProgress.setProgress(0);
        arcProgress.setFinishedStrokeColor(Color.WHITE);
        arcProgress.setUnfinishedStrokeColor(Color.argb(125, 255, 255, 255));

        addView(arcProgress, layoutParams2);

        secondsTextView = new TextView(context);
        secondsTextView.setTextColor(Color.WHITE);
        secondsTextView.setGravity(Gravity.CENTER);
        secondsTextView.setTypeface(secondsTextView.getTypeface(), Typeface.BOLD);

        addView(secondsTextView, layoutParams2);

        closeTextView = new TextView(context);
        closeTextView.setClickable(true);
        closeTextView.setTextColor(Color.WHITE);
        closeTextView.setText("X");
        closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        closeTextView.setGravity(Gravity.CENTER);
        closeTextView.setLayoutParams(layoutParams2);
        // The close label starts GONE, so only the countdown shows until showCloseView is called.
        closeTextView.setVisibility(GONE);
        closeTextView.setTypeface(closeTextView.getTypeface(), Typeface.BOLD);

        addView(closeTextView);

        GradientDrawable surfaceDrawable = new GradientDrawable();
        surfaceDrawable.setShape(GradientDrawable.OVAL);
        // The colour is ARGB, with alpha 0x7D (125), the same alpha as the ring's unfinished
        // stroke.
        surfaceDrawable.setColor(Color.parseColor("#7D000000"));

        setBackground(surfaceDrawable);
    }

    /**
     * This changes the visibility of the whole badge, unlike hideTimer, which hides only the ring
     * and the digits.
     */
    public final void setTimerVisibility(int visibility) {
        setVisibility(visibility);
    }

    public final void showCloseView() {
        closeTextView.setVisibility(VISIBLE);
    }

    public final void hideTimer() {
        secondsTextView.setVisibility(GONE);
        arcProgress.setVisibility(GONE);
    }

    public final void setTimerProgress(int progress) {
        arcProgress.setProgress(progress);
    }

    public final void setSecondsValue(int secondsValue) {
        secondsTextView.setText(String.valueOf(secondsValue));
    }

    public final void setCloseClickListener(View.OnClickListener clickListener) {
        closeTextView.setOnClickListener(clickListener);
    }
}
