/*
 * Holds a single token string that Jackson reads from and writes to the JSON key Token.
 */
package com.dradalor.leaplib.leapmodel.supportlogs;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("WeakerAccess")
public class LeapGenerateLogPackageSessionModel {
    @JsonProperty("Token")
    private String mToken;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

}
