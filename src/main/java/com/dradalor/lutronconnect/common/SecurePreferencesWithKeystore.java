package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.dradalor.sharedutils.AndroidKeyStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * SharedPreferences whose values are kept encrypted: each value is encrypted with AES/GCM under a
 * key that lives in the Android key store and never leaves it, and is stored as Base64 of the IV
 * followed by the cipher text. With encryptKeys set, the names of the entries are stored as their
 * SHA-256 hash, so the file does not tell what it holds either.
 * The key is made the first time a value is stored; all wrappers share it.
 */
public class SecurePreferencesWithKeystore {

    private static final String TAG = SecurePreferencesWithKeystore.class.getSimpleName();

    private static final String KEY_STORE_PROVIDER = "AndroidKeyStore";
    private static final String KEY_ALIAS = "com.dradalor.lutronconnect.securepreferences.key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH_BITS = 128;
    private static final int KEY_SIZE_BITS = 256;

    private final SharedPreferences mPreferences;
    private final boolean mEncryptKeys;

    /**
     * @param context     the caller's context
     * @param preferences the preferences that hold the encrypted entries
     * @param encryptKeys true to store the names of the entries hashed
     */
    public SecurePreferencesWithKeystore(final Context context, final SharedPreferences preferences,
                                         final boolean encryptKeys) {
        mPreferences = preferences;
        mEncryptKeys = encryptKeys;
    }

    /**
     * Stores the value encrypted; a null value removes the entry.
     */
    public void put(final String key, final String value) {
        // The name is hashed for a removal as well, so the removal finds the entry that put wrote.
        final String storedKey = toStoredKey(key);
        if (value == null) {
            mPreferences.edit().remove(storedKey).apply();
            return;
        }
        try {
            mPreferences.edit().putString(storedKey, encrypt(value)).apply();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Could not encrypt the value of " + key, e);
        }
    }

    /**
     * @return the value stored for the key, or null when there is none or it cannot be decrypted.
     */
    public String getValue(final String key) {
        final String stored = mPreferences.getString(toStoredKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            return decrypt(stored);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            Log.e(TAG, "Could not decrypt the value of " + key, e);
            return null;
        }
    }

    private String toStoredKey(final String key) {
        if (!mEncryptKeys) {
            return key;
        }
        try {
            // Hashing the same name always gives the same 32 bytes (44 Base64 characters), so
            // lookups still work, but stored names cannot be turned back into names.
            final byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(final String value) throws GeneralSecurityException, IOException {
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is given, so the cipher makes a fresh random 12-byte IV for each value; key-store
        // keys refuse an IV supplied by the caller for encryption.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        final byte[] iv = cipher.getIV();
        // The cipher text carries the 16-byte GCM tag. A 5-byte value is stored as 12 + 5 + 16 =
        // 33 bytes, which is 44 Base64 characters.
        final byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

        final byte[] stored = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, stored, 0, iv.length);
        System.arraycopy(cipherText, 0, stored, iv.length, cipherText.length);
        return Base64.encodeToString(stored, Base64.NO_WRAP);
    }

    private static String decrypt(final String storedValue) throws GeneralSecurityException, IOException {
        final byte[] stored = Base64.decode(storedValue, Base64.NO_WRAP);
        // A value of at most the IV's length has nothing to decrypt.
        if (stored.length <= GCM_IV_LENGTH) {
            throw new IllegalArgumentException("Stored value is too short");
        }
        // getKey, not getOrCreateKey: reading must never make a new key, which could not decrypt
        // what is stored.
        final SecretKey key = getKey();
        if (key == null) {
            throw new KeyException("No key in the key store");
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read from the first 12 bytes. The 128-bit tag length matches the cipher's
        // default used in encrypt.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, stored, 0, GCM_IV_LENGTH));
        final byte[] plain = cipher.doFinal(stored, GCM_IV_LENGTH, stored.length - GCM_IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKey getKey() throws GeneralSecurityException, IOException {
        final KeyStore keyStore = AndroidKeyStore.getKeyStore();
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }

    /**
     * Synchronized so that two threads storing their first values do not each make a key under the
     * alias, with the second replacing the first and leaving the first value unreadable.
     */
    private static synchronized SecretKey getOrCreateKey() throws GeneralSecurityException, IOException {
        SecretKey key = getKey();
        if (key == null) {
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_PROVIDER);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(KEY_SIZE_BITS)
                    .build());
            key = keyGenerator.generateKey();
        }
        return key;
    }
}
