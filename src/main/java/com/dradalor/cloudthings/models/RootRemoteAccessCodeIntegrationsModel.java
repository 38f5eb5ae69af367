/*
 * Same shape as RootIntegrationsModel, but the list is bound to a different JSON key.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class RootRemoteAccessCodeIntegrationsModel {
    /**
     * The Java name says integrations, but Jackson reads and writes this list under
     * remote_access_codes; it defaults to an immutable empty list.
     */
    @JsonProperty("remote_access_codes")
    private List<RemoteApplicationsForDeviceModel> mIntegrations = Collections.emptyList();

    public RootRemoteAccessCodeIntegrationsModel() {
    }

    public List<RemoteApplicationsForDeviceModel> getIntegrations() {
        return mIntegrations;
    }

    public void setIntegrations(List<RemoteApplicationsForDeviceModel> integrations) {
        mIntegrations = integrations;
    }

}
