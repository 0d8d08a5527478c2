/*
 * Checks SecureStorage under Robolectric on a freshly booted device with the game started. A
 * stored value lands in the app's "instant-war" preferences without its plain text, reads back
 * intact and is removed by storing null. A 246-character value cannot be stored, while one of 245
 * can.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meltetro.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    @Before
    public void start() {
        Device.boot();
        Device.startGame();
    }

    @Test
    public void valueIsStoredEncryptedReadBackAndRemovedByNull() {
        assertTrue(SecureStorage.setItem("session", "token-Ω-42"));

        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("instant-war", Context.MODE_PRIVATE).getString("session", null);
        // Only the absence of the plain text "token" is checked, so any encoding passes as long as
        // that word does not appear.
        assertFalse(stored.contains("token"));
        assertTrue(SecureStorage.hasItem("session"));
        assertEquals("token-Ω-42", SecureStorage.getItem("session"));

        assertTrue(SecureStorage.setItem("session", null));
        assertFalse(SecureStorage.hasItem("session"));
        assertNull(SecureStorage.getItem("session"));
    }

    @Test
    public void valueLongerThanOneRsaBlockCannotBeStored() {
        // Android's CipherOutputStream reports the failed block as an IOException (setItem gives
        // false); the JVM's drops it, so here the value is simply not there to read back.
        SecureStorage.setItem("long", "x".repeat(246));
        assertNull(SecureStorage.getItem("long"));

        assertTrue(SecureStorage.setItem("long", "x".repeat(245)));
        assertEquals("x".repeat(245), SecureStorage.getItem("long"));
    }
}
