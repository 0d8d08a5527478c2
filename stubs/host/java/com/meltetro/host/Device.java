/*
 * The device's part under Robolectric, shared by the start command and the tests: it installs the
 * key store and runs what the main thread has queued.
 */
package com.meltetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltetro.instantwar.InstantWar;

import org.robolectric.Robolectric;

public final class Device {
    /** A device as the app is installed on it: an empty key store, nothing received yet. */
    public static void boot() {
        AndroidKeyStoreProvider.install();
        synchronized (NativeGame.calls) {
            NativeGame.calls.clear();
        }
    }

    /** Runs what the main thread has been given so far. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game activity the way Android does and lets its start-up callbacks run. */
    public static InstantWar startGame() {
        InstantWar game = Robolectric.buildActivity(InstantWar.class).setup().get();
        idle();
        return game;
    }
}
