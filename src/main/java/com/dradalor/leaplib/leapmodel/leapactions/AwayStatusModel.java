/*
 * Holds an enabled state, bound from the EnabledState key into EnableStateEnum; it is the away
 * status that a Do statement can carry.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.EnableStateEnum;

public class AwayStatusModel {

    @JsonProperty("EnabledState")
    private EnableStateEnum enableState;

    public EnableStateEnum getEnableState() {
        return enableState;
    }

    public void setEnableState(EnableStateEnum enableState) {
        this.enableState = enableState;
    }
}
