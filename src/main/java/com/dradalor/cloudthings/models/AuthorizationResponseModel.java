/*
 * Holds a client app id and a device list read from JSON keys client_app_identifier and devices.
 * The no-arg constructor lets Jackson create it before filling fields, and the two-argument one
 * builds it in code.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AuthorizationResponseModel {
    @JsonProperty("client_app_identifier")
    private String mClientAppId;
    @JsonProperty("devices")
    private List<DeviceModel> mDevices;

    public AuthorizationResponseModel() {
    }

    public AuthorizationResponseModel(String clientAppId, List<DeviceModel> devices) {
        this.mClientAppId = clientAppId;
        this.mDevices = devices;
    }

    public List<DeviceModel> getDevices() {
        return mDevices;
    }

    public String getClientAppId() {
        return mClientAppId;
    }
}
