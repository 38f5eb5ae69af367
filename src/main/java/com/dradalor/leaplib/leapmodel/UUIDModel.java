/*
 * Wraps one numeric UUID, stored as an Integer and bound by Jackson to the UUID key.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UUIDModel {

    @JsonProperty("UUID")
    private Integer mValue;

    public int getValue() {
        return mValue;
    }

    public void setValue(final int value) {
        this.mValue = value;
    }
}
