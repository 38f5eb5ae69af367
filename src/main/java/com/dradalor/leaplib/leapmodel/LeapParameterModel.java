package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a command's generic "Parameter" list: a parameter type and its value.
 */
public class LeapParameterModel
{
    @JsonProperty(value="Type")
    private String mType;

    /**
     * Value is a String whatever the Type says, so a numeric value comes to the caller as text.
     */
    @JsonProperty(value="Value")
    private String mValue;

    public String getType()
    {
        return mType;
    }

    public void setType(final String type)
    {
        this.mType = type;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(final String value)
    {
        this.mValue = value;
    }
}
