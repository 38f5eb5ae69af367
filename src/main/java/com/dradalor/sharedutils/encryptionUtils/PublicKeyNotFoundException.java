package com.dradalor.sharedutils.encryptionUtils;

/**
 * Thrown when the PEM stream given for encryption holds no public key. Unchecked, so callers that
 * only pass a bundled key need not declare it.
 */
public class PublicKeyNotFoundException extends RuntimeException {

    /**
     * Message only and no cause, since it comes from a check rather than from another exception.
     */
    public PublicKeyNotFoundException(String message) {
        super(message);
    }
}
