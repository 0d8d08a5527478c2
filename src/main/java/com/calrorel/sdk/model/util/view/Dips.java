package com.calrorel.sdk.model.util.view;

import android.content.Context;

public final class Dips {
    /**
     * Density-independent pixels to pixels of this screen, rounded: 13dp at density 2 is 26.
     */
    public static int dipsToIntPixels(float dips, Context context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int asIntPixels(float dips, Context context) {
        return dipsToIntPixels(dips, context);
    }
}
