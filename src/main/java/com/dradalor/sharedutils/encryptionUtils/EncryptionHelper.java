package com.dradalor.sharedutils.encryptionUtils;

import android.util.Base64;

import com.dradalor.sharedutils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts text with a fresh AES key and IV made for each instance. The key is handed out only
 * encrypted with the RSA public key read from the given PEM stream, so whoever holds the private
 * key can decrypt the messages (DecryptionHelper does the AES part).
 */
public class EncryptionHelper {

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int AES_KEY_SIZE_BITS = 256;
    private static final int IV_SIZE_BYTES = 16;

    private final SecretKey mSecretKey;
    private final byte[] mIV;
    private final String mEncryptedKey;

    /**
     * Reads the whole stream, which must hold an X.509 "PUBLIC KEY" PEM block; the stream is not
     * closed here.
     */
    public EncryptionHelper(InputStream publicKeyPem) throws EncryptionException, IOException {
        // Read first, so a missing or malformed key fails before any AES key is made.
        PublicKey publicKey = readPublicKey(publicKeyPem);
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(AES_KEY_SIZE_BITS);
            mSecretKey = keyGenerator.generateKey();
            // Made once per instance. getIV hands out the same IV that every encryptMessage call
            // uses.
            mIV = new byte[IV_SIZE_BYTES];
            new SecureRandom().nextBytes(mIV);

            Cipher rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION);
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getEncoded gives the raw 32-byte key. With a 2048-bit RSA key the result is 256
            // bytes, which is 344 Base64 characters.
            mEncryptedKey = Base64.encodeToString(rsaCipher.doFinal(mSecretKey.getEncoded()), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }

    private static PublicKey readPublicKey(InputStream publicKeyPem) throws EncryptionException, IOException {
        if (publicKeyPem == null) {
            // Unchecked, unlike the EncryptionException thrown for a malformed key below.
            throw new PublicKeyNotFoundException("No public key stream given");
        }
        // Uses the platform default charset; PEM text is ASCII.
        String pem = new String(CommonUtils.getByteArrayFromInputStream(publicKeyPem));
        String base64Key = CommonUtils.removePemHeaderAndFooter(pem).trim();
        // Nothing left once the PEM header and footer are removed means there is no key.
        if (base64Key.isEmpty()) {
            throw new PublicKeyNotFoundException("No public key found in the given stream");
        }
        try {
            byte[] encodedKey = Base64.decode(base64Key, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * The AES key, encrypted with the public key, as single-line Base64.
     */
    public String getKey() {
        return mEncryptedKey;
    }

    /**
     * The IV as single-line Base64.
     */
    public String getIV() {
        return Base64.encodeToString(mIV, Base64.NO_WRAP);
    }

    /**
     * Returns single-line Base64, so callers can write one encrypted message per line.
     */
    public String encryptMessage(String message) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, new IvParameterSpec(mIV));
            // getBytes uses the platform default charset, and a null message throws
            // NullPointerException.
            return Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }
}
