package com.dradalor.lutronconnect.cloud.exception;

/**
 * Thrown when the cloud answered, but the answer does not let the app authorize with the
 * system (e.g. no compatible broker found).
 */
public class AuthException extends Exception {

    /**
     * Kept apart from the message so callers can branch on the code instead of parsing text.
     */
    private final int mErrorCode;

    public AuthException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
