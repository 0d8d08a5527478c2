/*
 * Abstract social-login base implementing ISNSManager; its static native callbacks report login
 * success, cancel, failure and friend lists, keyed by a callbackId.
 */
package com.meltetro.instantwar.interfaces;

import android.content.Intent;

public abstract class SNSManager implements ISNSManager {

    protected static native void onSNSLoginSuccess(long callbackId);

    protected static native void onSNSLoginCancel(long callbackId);

    protected static native void onSNSLoginFailed(long callbackId, String msg);

    protected static native void onSNSFriendsSet(long callbackId, String[] facebookFriendsList);

    /**
     * Does nothing by default; subclasses that need activity results override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Calls signIn with show set to false on every resume, using the overload that takes no
     * callbackId.
     */
    public void onResume() {
        this.signIn(false);
    }

}
