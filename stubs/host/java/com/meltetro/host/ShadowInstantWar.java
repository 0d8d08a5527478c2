/* Receives InstantWar's native callbacks (the picked image) for the native game stand-in; the rest is an Activity's shadow. */
package com.meltetro.host;

import com.meltetro.instantwar.InstantWar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = InstantWar.class, isInAndroidSdk = false)
public class ShadowInstantWar extends ShadowActivity {
    @Implementation
    protected static void onImagePicked(long instance, int width, int height, int[] imageArray) {
        NativeGame.received("onImagePicked", instance, width, height, imageArray);
    }

    @Implementation
    protected static void onImagePicked2(long instance, byte[] imageData, int length) {
        NativeGame.received("onImagePicked2", instance, imageData, length);
    }
}
