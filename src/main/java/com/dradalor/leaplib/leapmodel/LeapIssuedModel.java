/*
 * Wraps a single Timestamp object, read from and written to JSON through plain accessors.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapIssuedModel
{

    @JsonProperty(value = "Timestamp")
    private LeapTimestampModel mTimestamp;


    public LeapTimestampModel getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(final LeapTimestampModel timestamp) {
        this.mTimestamp = timestamp;
    }
}
