/*
 * The device's VideoView: as on a device, its duration is unknown (-1) until the media player has
 * prepared the video, which Device.playVideo does; Robolectric's shadow answers 0.
 */
package com.meltetro.host;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class ShadowDeviceVideoView extends ShadowVideoView {
    private int duration = -1;

    @Implementation
    @Override
    protected int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
