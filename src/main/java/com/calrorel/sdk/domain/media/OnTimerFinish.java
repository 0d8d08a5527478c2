/*
 * Callback with no arguments, run when a timer finishes.
 */
package com.calrorel.sdk.domain.media;

public interface OnTimerFinish {
    void onTimerFinish();
}
