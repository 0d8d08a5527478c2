/* Receives PlayAdManagerAppLovin's native callbacks for the native game stand-in. */
package com.meltetro.host;

import com.meltetro.instantwar.PlayAdManagerAppLovin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PlayAdManagerAppLovin.class, isInAndroidSdk = false)
public class ShadowPlayAdManagerAppLovin {
    @Implementation
    protected static void onVideoStarted(long adManagerInstance) {
        NativeGame.received("onVideoStarted", adManagerInstance);
    }

    @Implementation
    protected static void onVideoEnded(long adManagerInstance) {
        NativeGame.received("onVideoEnded", adManagerInstance);
    }

    @Implementation
    protected static void onVideoUserAction(long adManagerInstance) {
        NativeGame.received("onVideoUserAction", adManagerInstance);
    }

    @Implementation
    protected static void onVideoReward(long adManagerInstance) {
        NativeGame.received("onVideoReward", adManagerInstance);
    }
}
