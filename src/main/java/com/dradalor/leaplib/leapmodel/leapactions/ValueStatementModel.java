/*
 * The value side of an operand: an enabled state bound from EnabledState into EnableStateEnum for
 * use in a binary comparison.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.EnableStateEnum;

public class ValueStatementModel {

    @JsonProperty("EnabledState")
    private EnableStateEnum enabledState;

    public EnableStateEnum getEnabledState() {
        return enabledState;
    }

    public void setEnabledState(EnableStateEnum enabledState) {
        this.enabledState = enabledState;
    }
}
