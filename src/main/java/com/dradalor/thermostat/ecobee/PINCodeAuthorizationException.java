package com.dradalor.thermostat.ecobee;

/**
 * Exception thrown due to issues obtaining a PIN code token
 */
public class PINCodeAuthorizationException extends Exception {
    private final ErrorType mErrorType;

    public enum ErrorType {
        STILL_PENDING, SLOW_DOWN, EXPIRED
    };

    /**
     * display becomes the exception message, which getMessage() returns.
     */
    public PINCodeAuthorizationException(ErrorType errorType, String display) {
        super(display);
        mErrorType = errorType;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }
}
