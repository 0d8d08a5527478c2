/*
 * Facebook login and friend lookup for the game's native side. Login goes through LoginManager
 * with a callback registered on a shared CallbackManager, so activity results must be forwarded
 * through onActivityResult before any outcome is seen. Outcomes reach the native callbacks keyed
 * by the caller's id, except for id 0. Profile getters read the current Profile and return an
 * empty string when it is absent. Friends come from a Graph "me/friends" request, flattened into
 * id and name pairs.
 */
package com.meltetro.instantwar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSFacebookManager extends SNSManager {
    private static String TAG = "SNSPlayManager";

    private InstantWar _activity;
    private CallbackManager _callbackManager;

    SNSFacebookManager(InstantWar activity) {
        _activity = activity;
        // One CallbackManager serves every login registration made by this instance.
        _callbackManager = CallbackManager.Factory.create();
        signIn(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the callbacks registered in signIn never receive the login
        // result.
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void signIn(boolean silent) {
        // Only a silent call made while signed out starts a login, and it passes callback id 0, so
        // no native callback fires. A non-silent call does nothing.
        if (silent && !isSignedIn()) {
            signIn(true, 0);
        }
    }

    @Override
    public void signIn(boolean silent, final long context) {
        // The callback is registered before the login starts, so it is in place when the result
        // returns through onActivityResult.
        LoginManager.getInstance().registerCallback(_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Callback id 0 means no native listener, so the outcome is dropped.
                        if (context != 0)
                            onSNSLoginSuccess(context);
                    }

                    @Override
                    public void onCancel() {
                        if (context != 0)
                            onSNSLoginCancel(context);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (context != 0)
                            onSNSLoginFailed(context, error.getMessage());
                    }
                });

        // The silent flag is not read here; every login asks for public_profile and user_friends.
        LoginManager.getInstance().logInWithReadPermissions(_activity, Arrays.asList("public_profile", "user_friends"));
    }

    @Override
    public boolean isSignedIn() {
        // Signed in means a current access token exists, whether or not a Profile has been loaded.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public String getUserId() {
        // The catch turns a missing current profile into an empty string; the other two profile
        // getters do the same.
        try {
            return Profile.getCurrentProfile().getId();
        } catch (NullPointerException ignore) {
            return "";
        }
    }

    @Override
    public String getUserAvatar() {
        try {
            // The picture URI is requested at 300 by 300.
            return Profile.getCurrentProfile().getProfilePictureUri(300, 300).toString();
        } catch (NullPointerException ignore) {
            return "";
        }
    }

    @Override
    public String getUserName() {
        try {
            return Profile.getCurrentProfile().getName();
        } catch (NullPointerException ignore) {
            return "";
        }
    }


    @Override
    public void requestUserFriends(final long callbackId) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Not signed in: no token, so no permission to read friends either.
        if (token == null || !token.getPermissions().contains("user_friends")) {
            // A token without the user_friends grant gets the same null answer.
            onSNSFriendsSet(callbackId, null);
            return;
        }

        GraphRequest request = GraphRequest.newGraphPathRequest(token, "me/friends",
                response -> {
                    // Holds flattened pairs: installed friends 1 "Ann" and 2 "Bo" give ["1",
                    // "Ann", "2", "Bo"].
                    List<String> friendUids = new ArrayList<>();

                    JSONArray data = null;
                    try {
                        // A failed request has no JSON body, and so no friends.
                        if (response.getJSONObject() != null)
                            data = (JSONArray) response.getJSONObject().get("data");
                    } catch (JSONException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }

                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                JSONObject friend = data.getJSONObject(i);
                                // Only friends with installed true are kept.
                                if (friend.getBoolean("installed")) {
                                    friendUids.add(friend.getString("id"));
                                    friendUids.add(friend.getString("name"));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                                // One malformed entry discards every friend gathered so far, so
                                // native code receives null.
                                friendUids.clear();
                                break;
                            }
                        }
                    }

                    String[] friends = null;
                    // An empty result is sent as null, not as an empty array.
                    if (friendUids.size() > 0) {
                        friends = friendUids.toArray(new String[friendUids.size()]);
                    }
                    onSNSFriendsSet(callbackId, friends);
                });

        Bundle parameters = request.getParameters();
        // The installed field is requested because the response loop filters on it.
        parameters.putString("fields", "id,name,picture,installed");
        request.setParameters(parameters);
        // The response handler runs later and always answers with onSNSFriendsSet under the same
        // callback id.
        request.executeAsync();
    }

    @Override
    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public String getAccessTokenString() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            // An empty string stands for no current token.
            return "";
        }
        return accessToken.getToken();
    }
}
