/* Stand-in for Play Games' players client: the current player is the signed-in account's. */
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName(),
                Uri.parse("content://com.google.android.gms.games/avatars/" + account.getId())));
    }
}
