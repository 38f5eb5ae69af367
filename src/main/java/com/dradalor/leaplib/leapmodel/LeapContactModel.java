/*
 * Maps a contact record to and from JSON: an href string, a nested display name, a role string,
 * and an organization object. Each field reads and writes through plain accessors.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapContactModel
{

    /**
     * The href is kept as a raw string here, while other models in this package wrap hrefs in
     * LeapHrefModel.
     */
    @JsonProperty(value="href")
    private String mHref;
    @JsonProperty(value="Name")
    private LeapContactNameModel mName;
    @JsonProperty(value="Role")
    private String mRole;
    @JsonProperty(value="Organization")
    private LeapOrganizationModel mOrganization;

    public String getHref()
    {
        return mHref;
    }

    public void setHref(final String href)
    {
        this.mHref = href;
    }

    public LeapContactNameModel getName()
    {
        return mName;
    }

    public void setName(final LeapContactNameModel name)
    {
        this.mName = name;
    }

    public String getRole()
    {
        return mRole;
    }

    public void setRole(final String role)
    {
        this.mRole = role;
    }

    public LeapOrganizationModel getOrganization()
    {
        return mOrganization;
    }

    public void setOrganization(final LeapOrganizationModel organization)
    {
        this.mOrganization = organization;
    }
}
