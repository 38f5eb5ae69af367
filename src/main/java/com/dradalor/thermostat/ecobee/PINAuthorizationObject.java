package com.dradalor.thermostat.ecobee;

/**
 * Object for storing the pin and auth token
 */
public class PINAuthorizationObject {
    private String mPINCode         = "";
    private String mAuthToken       = "";

    /**
     * The arguments are stored directly, so passing null replaces the empty-string defaults.
     */
    public PINAuthorizationObject(String pinCode, String authToken) {
        mPINCode    = pinCode;
        mAuthToken  = authToken;
    }

    /**
     * Get the PIN code to display to the user
     */
    public String getPINCode() {
        return mPINCode;
    }

    /**
     * Get the authorization token
     */
    public String getAuthToken() {
        return mAuthToken;
    }
}
