/*
 * Holds the automatic-programming enabled state as the raw string from JSON and derives a boolean
 * from it.
 */
package com.dradalor.leaplib.leapmodel.automaticprogramming;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutomaticProgrammingPropertiesModel {
    private static final String SERVICE_ENABLED = "Enabled";

    @JsonProperty("EnabledState")
    private String mEnabledState;

    public String getEnabledState() {
        return mEnabledState;
    }

    public void setEnabledState(final String enabledState) {
        mEnabledState = enabledState;
    }

    /**
     * Exact, case-sensitive match: "Enabled" gives true, while "enabled", any other text or null
     * give false.
     */
    public boolean isEnabled() {
        return SERVICE_ENABLED.equals(mEnabledState);
    }
}
