/*
 * Shared base for social managers: it declares the native callbacks, each keyed by a callback id,
 * and a no-op onActivityResult that subclasses override to receive activity results.
 */
package com.meltetro.instantwar;

import android.content.Intent;

abstract class SNSManager implements ISNSManager {
    protected static native void onSNSLoginSuccess(long callbackId);

    protected static native void onSNSLoginCancel(long callbackId);

    protected static native void onSNSLoginFailed(long callbackId, String message);

    protected static native void onSNSFriendsSet(long callbackId, String[] friendIds);

    @SuppressWarnings("unused")
    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
