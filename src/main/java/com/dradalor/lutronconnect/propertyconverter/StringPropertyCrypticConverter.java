package com.dradalor.lutronconnect.propertyconverter;

import com.dradalor.logginglib.LutLog;
import com.dradalor.sharedutils.encryptionUtils.AndroidKeyStoreCrypter;

/*
Each database value is stored in byte format in data base.
On the other hand property value corresponds to actual value. This converter is used
for conversion between those two values. We encrypt the property value when storing it and
decrypt the database value when reading it.
*/
public class StringPropertyCrypticConverter implements PropertyConverter<String, byte[]> {
    private static final String LOGGER_TAG = "StringPropertyCrypticConverter";

    @Override
    public String convertToPropertyValue(byte[] databaseValue) {
        try {
            // The decrypted bytes are turned into a String using the platform default charset,
            // matching getBytes() in the encrypt step.
            return new String(AndroidKeyStoreCrypter.getInstance().decrypt(databaseValue));
        } catch (Exception e) {
            // Any decryption failure gives null instead of throwing, so a bad stored value reads
            // back as a missing one.
            LutLog.e(LOGGER_TAG, "Failed to decrypt database value", e);
            return null;
        }
    }

    @Override
    public byte[] convertToDatabaseValue(String modelValue) {
        try {
            // A null modelValue throws here and is caught below, so null is stored as null.
            return AndroidKeyStoreCrypter.getInstance().encrypt(modelValue.getBytes());
        } catch (Exception e) {
            LutLog.e(LOGGER_TAG, "Failed to encrypt database value", e);
            return null;
        }
    }
}
