/*
 * Stand-in for Play Games' players client: the current player is the signed-in account's, with
 * an avatar unless the account is among those that set none.
 */
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class PlayersClient {
    /** Accounts (by e-mail) whose player set no avatar. */
    public static final Set<String> withoutAvatar = new HashSet<>();
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName(), withoutAvatar.contains(account.getEmail())
                ? null : Uri.parse("content://com.google.android.gms.games/avatars/" + account.getId())));
    }
}
