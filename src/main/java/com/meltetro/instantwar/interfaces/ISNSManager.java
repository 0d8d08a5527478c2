/*
 * Contract for social sign-in: sign in or out, read the user's id, name, avatar and access token,
 * and request friends.
 */
package com.meltetro.instantwar.interfaces;

public interface ISNSManager {
    boolean isSignedIn();

    void signIn(boolean show, long callbackId);

    void signIn(boolean show);

    void signOut();

    String getUserId();

    String getUserName();

    String getUserAvatar();

    void requestUserFriends(long callbackId);

    String getAccessTokenString();
}
