/*
 * Carries a single SwitchedLevel value as a plain string, which Jackson reads from and writes to
 * JSON under that key.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapSwitchedLevelParameterModel {
    @JsonProperty("SwitchedLevel")
    private String mSwitchedLevel;

    public String getSwitchedLevel() {
        return mSwitchedLevel;
    }

    public void setSwitchedLevel(String switchedLevel) {
        mSwitchedLevel = switchedLevel;
    }
}
