/*
 * Stand-in for the SDL engine's activity (the native game is not here): a plain Activity that
 * records itself as the running instance; no native library, no surface.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

public class SDLActivity extends Activity {
    public static SDLActivity mSingleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
    }
}
