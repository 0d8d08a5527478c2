/*
 * Contract for a social sign-in provider: sign-in, with or without a callback id, profile getters,
 * friend lookup, sign-out and token access.
 */
package com.meltetro.instantwar;

public interface ISNSManager {
    void signIn(boolean silent);

    void signIn(boolean silent, long id);

    boolean isSignedIn();

    String getUserId();

    String getUserAvatar();

    String getUserName();

    void requestUserFriends(long id);

    void signOut();

    String getAccessTokenString();
}
