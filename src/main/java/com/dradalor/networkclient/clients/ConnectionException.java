package com.dradalor.networkclient.clients;

/**
 * This exception class represents the error thrown while trying to initiate the connection.
 */
public class ConnectionException extends Exception {
    /**
     * Final and set once by either constructor; it may be null if a caller passes null.
     */
    private final ConnectionErrorEnum mError;

    /**
     * Constructor for ConnectionException.
     *
     * @param error   Error code
     * @param message Message
     */
    public ConnectionException(ConnectionErrorEnum error, String message) {
        super(message);
        mError = error;
    }

    /**
     * Constructor for ConnectionException.
     *
     * @param error Error code
     * @param ex    Wrapped exception
     */
    public ConnectionException(ConnectionErrorEnum error, Throwable ex) {
        // The message comes from the wrapped throwable, so getMessage returns its toString.
        super(ex);
        mError = error;
    }

    /**
     * Broken out as a special member.
     *
     * @return The error code
     */
    public ConnectionErrorEnum getErrorCode() {
        return mError;
    }
}
