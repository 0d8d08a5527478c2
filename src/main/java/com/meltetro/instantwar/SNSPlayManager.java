package com.meltetro.instantwar;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.meltetro.instantwar.interfaces.SNSManager;
import com.safedk.android.utils.Logger;

import java.text.MessageFormat;

/**
 * Google Play Games sign-in backend for SNSManager. It keeps the server auth code and the current
 * player's id, name and avatar after a sign-in succeeds. The callback id is an opaque value passed
 * back to the onSNSLogin callbacks; 0 means no caller is waiting, and no callback is made.
 */
public class SNSPlayManager extends SNSManager {
    // ==========================
    // FIELDS
    // ==========================
    private static String TAG = "SNSPlayManager";
    /**
     * Request code for both the sign-in intent and its resolution. onActivityResult ignores
     * results with any other code.
     */
    private static int RC_SIGN_IN = 8275001;

    private Activity _activity;
    private String _serverAuthCode;

    private String _playerId;
    private String _playerUserName;
    private String _playerAvatar;

    /**
     * Context of the pending interactive sign-in, kept across the activity round trip. It is reset
     * to 0 once a result arrives.
     */
    private long _interactiveLoginCallbackId;

    // ==========================
    // CONSTRUCTOR
    // ==========================
    SNSPlayManager(Activity activity) {
        _activity = activity;
    }


    // ==========================
    // METHODS
    // ==========================
    // -------------- SIGN IN/OUT -------------------
    @Override
    public void signIn(boolean interactive) {
        // A callback id of 0 means the outcome is not reported through the login callbacks.
        signIn(interactive, 0);
    }

    @Override
    public void signIn(boolean interactive, long callbackId) {
        // Silent sign-in is tried first, and the interactive intent is launched only when
        // interactive is true. If silent sign-in fails and interactive is false, no callback is
        // made, even with a nonzero callback id.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, getSignInOptions());
        signInClient.silentSignIn().addOnCompleteListener(_activity, task -> {
            if (task.isSuccessful()) {
                // Sign in succeeded
                onSignInSuccess(task.getResult(), callbackId);
            } else if (interactive) {
                // Silent sign in failed
                Exception e = task.getException();
                Log.d(TAG, e.toString());

                // Start interactive sign in
                startSignInIntent(callbackId);
            }
        });
    }


    /**
     * Adds a server auth code request for the client id in firebase_signin_client_id on top of the
     * default games sign-in.
     */
    private GoogleSignInOptions getSignInOptions() {
        String audience = _activity.getResources().getString(R.string.firebase_signin_client_id);
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(audience)
                        .build();
    }


    /**
     * Start sign in intent, user will be prompted to log into their google account
     */
    private void startSignInIntent(long callbackId) {
        // Stored before launching so that onActivityResult can report to the caller that started
        // it.
        _interactiveLoginCallbackId = callbackId;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, getSignInOptions());
        Intent intent = signInClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(_activity, intent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }

        // Read and cleared first, so a later result cannot report to this callback id again.
        long callbackId = _interactiveLoginCallbackId;
        _interactiveLoginCallbackId = 0;

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A null result or a missing account is reported as a failure without trying any
        // resolution.
        if (result == null || result.getSignInAccount() == null) {
            Log.e(TAG, "Login failed because activity result is null account.");
            if (callbackId != 0) {
                onSNSLoginFailed(callbackId, "Google services have stopped.");
            }
            return;
        }

        if (result.isSuccess()) {
            onSignInSuccess(result.getSignInAccount(), callbackId);
        } else {
            Status status = result.getStatus();

            // The resolution is started with the same request code, so its outcome comes back
            // through this method. The callback id was already cleared above, so that second pass
            // makes no callback.
            if (status.hasResolution()) {
                try {
                    status.startResolutionForResult(_activity, RC_SIGN_IN);
                    return;
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

            // Reached when there is no resolution or launching it threw.
            int errorCode = status.getStatusCode();
            Log.e(TAG, String.format("Login failed error=%d", errorCode));

            String errorMsg = status.getStatusMessage();
            // A null or empty status message is replaced with a generic text.
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = "SignIn failed";
            }
            if (callbackId != 0) {
                onSNSLoginFailed(callbackId, errorMsg);
            }
        }
    }


    /**
     * Callback that indicates that the user has successfully signed in
     */
    private void onSignInSuccess(GoogleSignInAccount account, long callbackId) {
        // Stored before the player lookup, so getAccessTokenString returns it even if the lookup
        // below fails.
        _serverAuthCode = account.getServerAuthCode();
        Log.d(TAG, "current server auth code received");

        // Success is reported only after the player details load. A failed lookup reports a login
        // failure even though the account itself is signed in.
        PlayersClient playersClient = Games.getPlayersClient(_activity, account);
        playersClient.getCurrentPlayer().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                try {
                    Player player = task.getResult(ApiException.class);
                    _playerId = player.getPlayerId();
                    _playerUserName = player.getDisplayName();
                    // A player who set no avatar has no icon address.
                    _playerAvatar = player.getIconImageUri() != null ? player.getIconImageUri().toString() : "";
                    Log.d(TAG, MessageFormat.format("current player: {0} ({1})", _playerUserName, _playerId));
                    if (callbackId != 0) {
                        onSNSLoginSuccess(callbackId);
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "Error getting player: " + e);
                    if (callbackId != 0) {
                        onSNSLoginFailed(callbackId, "Error getting player");
                    }
                }
            } else {
                Log.e(TAG, "Error getting player");
                if (callbackId != 0) {
                    onSNSLoginFailed(callbackId, "");
                }
            }
        });
    }


    // ---------- CHECK SIGN-IN STATUS ---------
    /**
     * Is the user signed into your app.
     */
    @Override
    public boolean isSignedIn() {
        // All three must be set. A cached account alone is not enough, because the auth code and
        // player id are filled only by onSignInSuccess.
        return GoogleSignIn.getLastSignedInAccount(_activity) != null && _serverAuthCode != null && _playerId != null;
    }


    // ---------- GENERAL ---------------
    @Override
    public String getUserId() {
        return _playerId;
    }

    @Override
    public String getUserAvatar() {
        String ret = "";
        try {
            ret = _playerAvatar;
        } catch (NullPointerException e) {
        }
        return ret;
    }

    @Override
    public String getUserName() {
        String ret = "";
        try {
            ret = _playerUserName;
        } catch (NullPointerException e) {
        }
        return ret;
    }

    @Override
    public void requestUserFriends(long callbackId) {
        // not supported
        onSNSFriendsSet(callbackId, null);
    }

    @Override
    public void signOut() {
        // Cached auth code and player fields are kept. isSignedIn turns false through
        // getLastSignedInAccount once sign-out completes.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        signInClient.signOut();
    }

    // ------ TOKEN --------------
    @Override
    public String getAccessTokenString() {
        // Returns the server auth code, not an access token. It is null until a sign-in succeeds.
        return _serverAuthCode;
    }

    /**
     * Starts the activity with the given request code. A null intent is dropped, so no result ever
     * arrives for it.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
