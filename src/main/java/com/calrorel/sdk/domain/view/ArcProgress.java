/*
 * Each setter stores its value and calls invalidate, so onDraw repaints both rings from the
 * current progress and colours. The ring's size follows the view's width and height at draw time,
 * not at construction.
 */
package com.calrorel.sdk.domain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.calrorel.sdk.model.util.view.Dips;

/**
 * The round countdown's arc: a full ring in the unfinished colour, and over it the finished part,
 * clockwise from the top, for progress 0 to 100.
 */
public final class ArcProgress extends View {

    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ArcProgress(Context context) {
        super(context);
        // Both paints get the same 2dp stroke. onDraw insets by half of finishedPaint's width
        // only, which fits both rings only while the two widths stay equal.
        float strokeWidth = Dips.dipsToIntPixels(2, context);
        for (Paint paint : new Paint[]{unfinishedPaint, finishedPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public final void setProgress(int progress) {
        // Clamped so the sweep never exceeds one turn: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public final void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public final void setUnfinishedStrokeColor(int color) {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2;
        // A stroke is centred on its path, so the oval is inset by half the stroke. Without it,
        // the outer half of the ring would be cut off at the view's edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, unfinishedPaint);
        // A start angle of -90 is twelve o'clock, because 0 degrees points right. Each percent is
        // 3.6 degrees, so progress 25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, finishedPaint);
    }
}
