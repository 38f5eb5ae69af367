/*
 * Carries one pairing record that Jackson binds from the JSON keys named in each annotation: an
 * href, an organization, a display name, a device UID and a nested issued object. The getters and
 * setters pass values through with no checks, so any key missing from the input leaves its field
 * null.
 */
package com.dradalor.leaplib.leapmodel.pairing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapIssuedModel;

public class LeapPairingModel {
    @JsonProperty("href")
    private String mHref;
    @JsonProperty("Organization")
    private String mOrganization;
    @JsonProperty("DisplayName")
    private String mDisplayName;
    @JsonProperty("DeviceUID")
    private String mDeviceUID;
    @JsonProperty("Issued")
    private LeapIssuedModel mIssued;

    public String getHref() {
        return mHref;
    }

    public void setHref(String pHref) {
        mHref = pHref;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public void setOrganization(String pOrganization) {
        mOrganization = pOrganization;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String pDisplayName) {
        mDisplayName = pDisplayName;
    }

    public String getDeviceUID() {
        return mDeviceUID;
    }

    public void setDeviceUID(String pDeviceUID) {
        mDeviceUID = pDeviceUID;
    }

    public LeapIssuedModel getIssued() {
        return mIssued;
    }

    public void setIssued(LeapIssuedModel pIssued) {
        mIssued = pIssued;
    }
}
