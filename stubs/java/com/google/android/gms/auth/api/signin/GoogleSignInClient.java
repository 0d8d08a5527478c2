/*
 * Stand-in for Google Sign-In's client: silent sign-in succeeds only for an account that signed in
 * before; the sign-in intent opens the account picker.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        // Only an account signed in earlier in this process counts here, unlike Google Sign-In,
        // which keeps the sign-in across app restarts.
        GoogleSignInAccount account = GoogleSignIn.lastSignedIn;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
        }
        GoogleSignInAccount signedIn = new GoogleSignInAccount(account.getEmail(), options.serverClientId);
        GoogleSignIn.lastSignedIn = signedIn;
        return Tasks.forResult(signedIn);
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingServerClientId = options.serverClientId;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }
}
