/*
 * Stores a private key encrypted. Writing turns the key into base64 text and then encrypts that
 * text through StringPropertyCrypticConverter. Reading decrypts the bytes and rebuilds the key.
 */
package com.dradalor.lutronconnect.propertyconverter;

import com.dradalor.logginglib.LutLog;
import com.dradalor.sharedutils.SecurityUtils;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

/**
 * Implements greenDAO's own converter interface, not the package's, which is why the read method
 * is named convertToEntityProperty.
 */
public class PrivateKeyCrypticConverter implements org.greenrobot.greendao.converter.PropertyConverter<PrivateKey, byte[]> {
    private static final String LOGGER_TAG = "PrivateKeyCrypticConverter";

    @Override
    public PrivateKey convertToEntityProperty(byte[] databaseValue) {
        // decrypt the stored value back into the base 64 encoded key
        String key = new StringPropertyCrypticConverter().convertToPropertyValue(databaseValue);
        // A key that cannot be rebuilt is logged and returned as null, so callers must handle a
        // null key.
        try {
            return SecurityUtils.base64EncodedRSAToPrivateKey(key);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LutLog.e(LOGGER_TAG, "failed to fetch key from db", e);
            return null;
        }
    }

    /**
     * Runs the read steps in reverse: encode first, then encrypt.
     */
    @Override
    public byte[] convertToDatabaseValue(PrivateKey key) {
        // convert to base 64 encoded string
        String encodedKey = SecurityUtils.keyToBase64EncodedString(key);
        // return encrypted byte value of the key
        return new StringPropertyCrypticConverter().convertToDatabaseValue(encodedKey);
    }
}
