package com.dradalor.sharedutils.encryptionUtils;

/**
 * Wraps the crypto failure that stopped an encryption or decryption; the cause carries the
 * detail.
 */
public class EncryptionException extends Exception {

    /**
     * Throwable takes the message from cause.toString(), or null when the cause is null.
     */
    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
