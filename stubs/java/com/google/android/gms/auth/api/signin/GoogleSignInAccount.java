/*
 * Stand-in for a Google account that signed in: its id comes from the account name, and a fresh
 * one-time server auth code is issued when the options asked for one.
 */
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverClientId) {
        this.email = email;
        this.serverAuthCode = serverClientId != null ? "4/" + UUID.randomUUID() : null;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getDisplayName() {
        return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
