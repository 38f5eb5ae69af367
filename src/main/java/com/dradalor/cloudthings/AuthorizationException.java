/*
 * Checked exception that carries an AuthorizationErrorEnum category, an optional message, and a
 * response string that can be attached after construction with setResponse.
 */
package com.dradalor.cloudthings;

public class AuthorizationException extends Exception {
    private final AuthorizationErrorEnum mError;
    /**
     * Neither constructor sets this, so it stays null until setResponse is called; the
     * one-argument constructor also leaves the message null.
     */
    private String mResponse=null;
    public AuthorizationException(AuthorizationErrorEnum error)
    {
        mError = error;
    }

    public AuthorizationException(AuthorizationErrorEnum error, String strMessage) {
        super(strMessage);
        mError = error;
    }

    public AuthorizationErrorEnum getError() {
        return mError;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String mResponse) {
        this.mResponse = mResponse;
    }


}
