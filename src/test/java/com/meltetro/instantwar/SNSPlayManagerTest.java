/*
 * Checks the Play sign-in manager: interactive sign-in through the account picker, silent sign-in
 * on resume, profile fields after sign-in, and the friends request. Each test starts the game and
 * creates the manager in `@Before`, and signs out in `@After`. `signInInteractively` drives the
 * picker round trip: it checks the request code, returns the picked account or a cancel, and idles
 * so callbacks can run. Results come from the recorded `onSNSLogin*` native calls and the
 * manager's getters.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayersClient;
import com.meltetro.host.Device;
import com.meltetro.host.NativeGame;
import com.meltetro.instantwar.interfaces.SNSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SNSPlayManagerTest {
    /**
     * Must equal the request code the manager uses to start the picker, as checked in
     * `signInInteractively`.
     */
    private static final int RC_SIGN_IN = 8275001;

    private InstantWar game;
    private SNSManager sns;

    @Before
    public void start() {
        Device.boot();
        game = Device.startGame();
        sns = game.initSNS("PlatformGameService");
    }

    @After
    public void signOut() {
        sns.signOut();
    }

    /** Signs in with the picker's result, as the user picking that account (or none) gives it. */
    private void signInInteractively(long callbackId, Intent pickerResult) {
        sns.signIn(true, callbackId);
        Device.idle();
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(RC_SIGN_IN, picker.requestCode);
        // A null result is sent back as RESULT_CANCELED with no data; otherwise as RESULT_OK with
        // the chosen account.
        shadowOf(game).receiveResult(picker.intent, pickerResult != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, pickerResult);
        Device.idle();
    }

    @Test
    public void pickedAccountSignsInWithPlayerAndAuthCode() {
        signInInteractively(11L, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ada@example.com"));

        assertArrayEquals(new Object[]{11L}, NativeGame.callsOf("onSNSLoginSuccess").get(0));
        assertTrue(sns.isSignedIn());
        // The user name is the part of the account before the @.
        assertEquals("ada", sns.getUserName());
        // The avatar value ends with the user id.
        assertTrue(sns.getUserAvatar().endsWith(sns.getUserId()));
        assertTrue(sns.getAccessTokenString().startsWith("4/"));
    }

    @Test
    public void playerWithoutAnAvatarSignsInWithNone() {
        // Marks this account as having no avatar image, so the avatar comes back empty.
        PlayersClient.withoutAvatar.add("grace@example.com");
        signInInteractively(12L, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "grace@example.com"));

        assertArrayEquals(new Object[]{12L}, NativeGame.callsOf("onSNSLoginSuccess").get(0));
        assertEquals("", sns.getUserAvatar());
    }

    @Test
    public void resultWithoutAnAccountFails() {
        signInInteractively(12L, null);

        // A cancelled picker fails with the same callback id and this fixed message, leaving the
        // user signed out.
        assertArrayEquals(new Object[]{12L, "Google services have stopped."}, NativeGame.callsOf("onSNSLoginFailed").get(0));
        assertFalse(sns.isSignedIn());
    }

    @Test
    public void resumeSignsInSilentlyOnlyAfterAnEarlierSignIn() {
        ActivityController<InstantWar> controller = Robolectric.buildActivity(InstantWar.class).setup();
        SNSManager fresh = controller.get().initSNS("PlatformGameService");
        // Before any sign-in, a resume does not sign in silently and no user id is set.
        controller.pause().resume();
        Device.idle();
        assertFalse(fresh.isSignedIn());
        assertNull(fresh.getUserId());

        signInInteractively(13L, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ada@example.com"));
        controller.pause().resume();
        Device.idle();
        // After the interactive sign-in on the other manager, this manager's resume signs in
        // silently as the same user.
        assertTrue(fresh.isSignedIn());
        assertEquals(sns.getUserId(), fresh.getUserId());

        fresh.signOut();
        assertFalse(fresh.isSignedIn());
    }

    @Test
    public void friendsAreNotSupported() {
        sns.requestUserFriends(14L);

        // Friends always come back as null for the given callback id.
        assertArrayEquals(new Object[]{14L, null}, NativeGame.callsOf("onSNSFriendsSet").get(0));
    }
}
