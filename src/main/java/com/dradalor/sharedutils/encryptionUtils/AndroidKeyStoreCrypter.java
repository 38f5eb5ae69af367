package com.dradalor.sharedutils.encryptionUtils;

import com.dradalor.sharedutils.AndroidKeyStore;
import com.dradalor.sharedutils.interfaces.Crypter;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts with an AES key that lives in the platform key store and never leaves it; the key is
 * created on first use. Encrypted data is the random IV followed by the ciphertext. Where the
 * platform key store is not available, both directions throw.
 */
public class AndroidKeyStoreCrypter implements Crypter {

    /**
     * Changing the alias leads to a new key, after which data encrypted under the old key can no
     * longer be decrypted.
     */
    private static final String KEY_ALIAS = "com.dradalor.sharedutils.encryptionUtils.AndroidKeyStoreCrypter";
    /**
     * Encrypt and decrypt must use the same transformation; data already stored depends on it.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final int IV_SIZE_BYTES = 16;

    /**
     * Created eagerly; the key store is touched only on the first encrypt or decrypt.
     */
    private static final AndroidKeyStoreCrypter sInstance = new AndroidKeyStoreCrypter();

    private AndroidKeyStoreCrypter() {
    }

    public static AndroidKeyStoreCrypter getInstance() {
        return sInstance;
    }

    @Override
    public byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key store picks the IV itself.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
        // Read after init, so this is the IV the provider chose. It is stored in front of the
        // ciphertext so decrypt can read it back.
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(data);
        // copyOf lengthens the IV array to the full size and the ciphertext fills the rest. For
        // example, a 16-byte IV and 32 bytes of ciphertext give 48 bytes.
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    @Override
    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // data must start with the 16-byte IV written by encrypt; everything after it is the
        // ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(),
                new IvParameterSpec(Arrays.copyOf(data, IV_SIZE_BYTES)));
        return cipher.doFinal(data, IV_SIZE_BYTES, data.length - IV_SIZE_BYTES);
    }

    /**
     * Synchronized so that two first uses do not both create the key.
     */
    private synchronized SecretKey getSecretKey() throws Exception {
        // The key is looked up on every call and generated under the alias only when absent.
        if (AndroidKeyStore.hasKeyEntry(KEY_ALIAS)) {
            return ((KeyStore.SecretKeyEntry) AndroidKeyStore.getKeyEntry(KEY_ALIAS)).getSecretKey();
        }
        return AndroidKeyStore.generateAESSymmetricKey(KEY_ALIAS);
    }
}
