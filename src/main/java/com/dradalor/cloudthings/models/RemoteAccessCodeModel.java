/*
 * One remote access code with its expires_in count and claimed flag, bound by Jackson and editable
 * through setters.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteAccessCodeModel {
    /**
     * The explicit null initializer behaves the same as having none; an absent key leaves the code
     * null.
     */
    @JsonProperty("remote_access_code")
    private String mCode = null;

    /**
     * The primitive int and boolean fields fall back to 0 and false when their keys are missing.
     */
    @JsonProperty("expires_in")
    private int mExpiresIn;

    @JsonProperty("claimed")
    private boolean mClaimed;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        mExpiresIn = expiresIn;
    }

    public boolean isClaimed() {
        return mClaimed;
    }

    public void setClaimed(boolean claimed) {
        mClaimed = claimed;
    }

}
