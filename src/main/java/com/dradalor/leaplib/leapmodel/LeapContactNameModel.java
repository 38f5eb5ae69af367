/*
 * Wraps a contact's name as a single Display string read from JSON.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapContactNameModel
{
    @JsonProperty(value="Display")
    private String mDisplay;

    public String getDisplay()
    {
        return mDisplay;
    }

    public void setDisplay(final String display)
    {
        this.mDisplay = display;
    }
}
