/*
 * Top-level wrapper for the integrations JSON array, with one RemoteApplicationsForDeviceModel per
 * device; the list defaults to an immutable empty list when the key is missing.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class RootIntegrationsModel {
    @JsonProperty("integrations")
    private List<RemoteApplicationsForDeviceModel> mIntegrations = Collections.emptyList();

    public RootIntegrationsModel() {
    }

    public List<RemoteApplicationsForDeviceModel> getIntegrations() {
        return mIntegrations;
    }

    public void setIntegrations(List<RemoteApplicationsForDeviceModel> integrations) {
        mIntegrations = integrations;
    }

}
