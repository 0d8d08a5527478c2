/*
 * Stand-in for Google Sign-In's result reader. The sign-in screen's result carries the account
 * the user picked under AccountManager.KEY_ACCOUNT_NAME; a result without one is a failure.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (name == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account was picked"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(name, GoogleSignIn.pendingServerClientId);
        GoogleSignIn.lastSignedIn = account;
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
