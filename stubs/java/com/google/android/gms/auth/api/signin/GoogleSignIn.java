/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here). It remembers the account that
 * signed in last, for this process, and what the open sign-in screen asks for.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedIn;
    /** The server client id of the sign-in screen that is open, if any. */
    static String pendingServerClientId;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }
}
