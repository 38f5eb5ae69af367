/*
 * Holds certificate subject fields as Jackson binds them: a single common name, plus lists of
 * strings for country, organization, unit, locality, province, street address and postal code,
 * because each of those keys is read as a JSON array. Only the common name has a setter; the list
 * fields are filled only by deserialization.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PemSubjectModel {
    @JsonProperty("cn")
    private String mCommonName;

    @JsonProperty("country")
    private List<String> mCountry;

    @JsonProperty("organization")
    private List<String> mOrganization;

    @JsonProperty("organizational_unit")
    private List<String> mOrganizationalUnit;

    @JsonProperty("locality")
    private List<String> mLocality;

    @JsonProperty("province")
    private List<String> mProvince;

    @JsonProperty("street_address")
    private List<String> mStreetAddress;

    @JsonProperty("postal_code")
    private List<String> mPostalCode;

    public String getCommonName() {
        return mCommonName;
    }

    public void setCommonName(String commonName) {
        mCommonName = commonName;
    }

    /**
     * Returns the bound list itself, or null if the key was missing; the same holds for every list
     * getter below.
     */
    public List<String> getCountry() {
        return mCountry;
    }

    public List<String> getOrganization() {
        return mOrganization;
    }

    public List<String> getOrganizationalUnit() {
        return mOrganizationalUnit;
    }

    public List<String> getLocality() {
        return mLocality;
    }

    public List<String> getProvince() {
        return mProvince;
    }

    public List<String> getStreetAddress() {
        return mStreetAddress;
    }

    public List<String> getPostalCode() {
        return mPostalCode;
    }

}
