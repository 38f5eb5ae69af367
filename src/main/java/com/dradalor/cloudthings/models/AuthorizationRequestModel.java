/*
 * Builds an authorization request. The client app id and name are fixed by the constructor.
 * Devices, MAC address, decrypted nonce and auth certificate are added through setters that return
 * this, so calls can be chained. Each field is written under its snake_case JSON key, and any
 * optional value never set stays null. Only the four optional values have setters, so the id and
 * name cannot change after construction.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AuthorizationRequestModel {
    @JsonProperty("client_app_identifier")
    private String mClientAppId;
    @JsonProperty("client_app_name")
    private String mClientAppName;
    @JsonProperty("devices")
    private List<DeviceModel> mDevices;
    @JsonProperty("mac_address")
    private String mMacAddress;
    @JsonProperty("decrypted_nonce")
    private String mDecryptedNonce;
    @JsonProperty("auth_cert")
    private PemModel mAuthCert;

    /**
     * Only the app id and name are required; every other field starts null.
     */
    public AuthorizationRequestModel(String clientAppId, String clientAppName) {
        this.mClientAppId = clientAppId;
        this.mClientAppName = clientAppName;
    }

    /**
     * Example: new AuthorizationRequestModel(id, name).setDevices(list).setMacAddress(mac) returns
     * the same object both times.
     */
    public AuthorizationRequestModel setDevices(List<DeviceModel> devices) {
        // The list is stored by reference, so later changes to it appear in this request.
        this.mDevices = devices;
        return this;
    }

    public List<DeviceModel> getDevices() {
        return mDevices;
    }

    public AuthorizationRequestModel setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
        return this;
    }

    /**
     * The value is stored as given; no decoding happens here.
     */
    public AuthorizationRequestModel setDecryptedNonce(String decryptedNonce) {
        this.mDecryptedNonce = decryptedNonce;
        return this;
    }

    public AuthorizationRequestModel setAuthCert(PemModel authCert) {
        this.mAuthCert = authCert;
        return this;
    }

    public String getClientAppId() {
        return mClientAppId;
    }

    public String getClientAppName() {
        return mClientAppName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getDecryptedNonce() {
        return mDecryptedNonce;
    }

    public PemModel getAuthCert() {
        return mAuthCert;
    }
}
