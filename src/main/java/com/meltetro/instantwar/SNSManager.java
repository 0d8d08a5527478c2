package com.meltetro.instantwar;

import android.content.Intent;

abstract class SNSManager implements ISNSManager {
    protected static native void onSNSLoginSuccess(long context);

    protected static native void onSNSLoginCancel(long context);

    protected static native void onSNSLoginFailed(long context, String message);

    protected static native void onSNSFriendsSet(long context, String[] friendIds);

    @SuppressWarnings("unused")
    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
