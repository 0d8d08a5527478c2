/* Receives SNSManager's native callbacks for the native game stand-in. */
package com.meltetro.host;

import com.meltetro.instantwar.interfaces.SNSManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SNSManager.class, isInAndroidSdk = false)
public class ShadowSNSManager {
    @Implementation
    protected static void onSNSLoginSuccess(long callbackId) {
        NativeGame.received("onSNSLoginSuccess", callbackId);
    }

    @Implementation
    protected static void onSNSLoginCancel(long callbackId) {
        NativeGame.received("onSNSLoginCancel", callbackId);
    }

    @Implementation
    protected static void onSNSLoginFailed(long callbackId, String msg) {
        NativeGame.received("onSNSLoginFailed", callbackId, msg);
    }

    @Implementation
    protected static void onSNSFriendsSet(long callbackId, String[] friends) {
        NativeGame.received("onSNSFriendsSet", callbackId, friends);
    }
}
