/*
 * Keeps string values encrypted on the device, each under its own RSA key pair in the Android
 * keystore, with the Base64 ciphertext stored in private shared preferences under the same name as
 * the key alias. init must run first, because every other method returns false or null while the
 * keystore field is still null. setItem creates the key pair on first use, encrypts with its
 * public key and saves the text; getItem reads that text back and decrypts it with the private
 * key; hasItem needs both the alias and the preference entry.
 */
package com.meltetro.instantwar;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import org.libsdl.app.SDLActivity;

public class SecureStorage {
    // ==========================
    // FIELDS
    // ==========================
    private static final String TAG = SecureStorage.class.getName();
    /**
     * Name of the shared preferences file that holds the Base64 ciphertexts.
     */
    private static final String PREFERENCES_ID = "instant-war";

    /**
     * Static state shared by every method and set only by init.
     */
    private static KeyStore _keyStore;
    private static SharedPreferences _preferences;

    // ==========================
    // METHODS
    // ==========================
    // ------ INIT & DE-INIT -------
    public static void init(Context context) {
        try {
            _keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded with a null stream before aliases can be queried or
            // read.
            _keyStore.load(null);

            _preferences = context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
        }
        catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            // Errors are only logged, so callers learn of a failed init only through later false
            // or null results.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    // --------- PRIVATE METHODS -----------
    private static boolean createKey(String alias) {
        if (_keyStore == null)
            return false;

        try {
            // Returns true only when a new pair was generated; an alias that already exists gives
            // false.
            if (!_keyStore.containsAlias(alias)) {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate of the pair is valid from now until 99 years later.
                end.add(Calendar.YEAR, 99);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(SDLActivity.mSingleton)
                        .setAlias(alias)
                        .setKeyType("RSA")
                        .setKeySize(2048)
                        .setSubject(new X500Principal("CN=Instant War, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                // Generating through this provider stores the pair under the alias, so no separate
                // keystore write is needed.
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                gen.initialize(spec);
                gen.generateKeyPair();

                return true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    // --------- PUBLIC METHODS -----------
    public static boolean hasItem(String key) {
        if (_keyStore == null) {
            return false;
        }

        try {
            // Both parts must exist, so a key pair with no stored ciphertext, or ciphertext with
            // no key, counts as absent.
            return _keyStore.containsAlias(key) && _preferences.contains(key);
        }
        catch (KeyStoreException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }


    public static String getItem(String key) {
        if (_keyStore == null) {
            return null;
        }

        String encrypted = _preferences.getString(key, null);
        if (encrypted == null) {
            return null;
        }

        try {
            // A missing alias or an entry that is not a private key ends in the catch below,
            // giving null.
            KeyStore.PrivateKeyEntry privateKey = (KeyStore.PrivateKeyEntry)_keyStore.getEntry(key, null);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT)),
                    cipher
            );

            // The plaintext length is not known in advance, so bytes are gathered one at a time
            // and then copied into an array.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            int size = values.size();
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = values.get(i);
            }

            // Decoded as UTF-8 to match the encoding used in setItem.
            return new String(bytes, 0, bytes.length, "UTF-8");
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }


    public static boolean setItem(String key, String value) {
        // Store value into a key
        if (_keyStore == null) {
            return false;
        }

        // A null value deletes only the stored ciphertext and keeps the key pair, so hasItem then
        // reports false for that key.
        if (value == null) {
            _preferences.edit().remove(key).apply();
            return true;
        }

        try {
            // When a new pair is made, any old ciphertext under this name belongs to a previous
            // key and is removed.
            if (!_keyStore.isKeyEntry(key)) {
                if (!createKey(key)) {
                    return false;
                }
                _preferences.edit().remove(key).apply();
            }

            KeyStore.PrivateKeyEntry privateKey = (KeyStore.PrivateKeyEntry)_keyStore.getEntry(key, null);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Encryption uses the public key from the entry's certificate, and getItem decrypts
            // with the matching private key.
            cipher.init(Cipher.ENCRYPT_MODE, privateKey.getCertificate().getPublicKey());

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
            // RSA with PKCS#1 padding encrypts one block, so a 2048-bit key fits at most 245 bytes
            // of UTF-8 text.
            cipherOutputStream.write(value.getBytes("UTF-8"));
            // Closing finishes the cipher and writes the final block into the byte stream before
            // it is read.
            cipherOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();

            _preferences.edit().putString(key, Base64.encodeToString(data, Base64.DEFAULT)).apply();
            return true;
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

}
