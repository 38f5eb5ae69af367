/*
 * Pairs a device MAC address with the remote applications linked to it, as Jackson binds them from
 * the mac_address and applications keys.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class RemoteApplicationsForDeviceModel {
    @JsonProperty("mac_address")
    private String mMacAddress = "";

    /**
     * Defaults to an immutable empty list, so getApplications returns an empty list rather than
     * null when the key is absent.
     */
    @JsonProperty("applications")
    private List<RemoteApplicationModel> mApplications = Collections.emptyList();

    public RemoteApplicationsForDeviceModel() {
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public List<RemoteApplicationModel> getApplications() {
        return mApplications;
    }

    public void setApplications(List<RemoteApplicationModel> applications) {
        mApplications = applications;
    }

}
