package com.dradalor.lutronconnect.cloud.exception;

/**
 * Thrown when the pairing state of a voice service is asked for before it was checked with the
 * cloud.
 */
public class PairingNotCheckedException extends Exception {

    /**
     * Carries only a message; unlike AuthException it has no error code.
     */
    public PairingNotCheckedException(String message) {
        super(message);
    }
}
