package com.calrorel.sdk.domain.view.constant;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class Constants {
    /**
     * Wraps the content and centers it in its frame.
     */
    public static final FrameLayout.LayoutParams WRAP_AND_CENTER_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
}
