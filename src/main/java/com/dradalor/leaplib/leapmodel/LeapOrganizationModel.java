package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Organization a contact belongs to; only its name is mapped.
 */
public class LeapOrganizationModel
{
    /**
     * Stays null when the organization block has no Name key.
     */
    @JsonProperty(value="Name")
    private String mName;

    public String getName()
    {
        return mName;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }
}
