/*
 * Maps an error reply: a numeric ErrorCode and a Details text.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapErrorModel
{
    /**
     * A primitive int, so if the JSON has no ErrorCode, this reads back as 0, not null.
     */
    @JsonProperty(value = "ErrorCode")
    private int mErrorCode;
    @JsonProperty(value = "Details")
    private String mDetails;

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.mErrorCode = errorCode;
    }

    /**
     * @return details
     */
    public String getDetails()
    {
        return mDetails;
    }

    public void setDetails(String details)
    {
        this.mDetails = details;
    }
}
