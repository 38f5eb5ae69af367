/*
 * Holds one credentials response as a flat set of strings that Jackson fills through the
 * @JsonProperty keys on the private fields, so the JSON key names, not the Java field names, make
 * up the wire format. The no-arg constructor and the setters let an instance start empty and be
 * filled one field at a time, by Jackson or by hand. Nothing is checked, so any key missing from
 * the JSON leaves its field null.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The annotation only causes warnings where the class is used; it changes no mapping or behaviour.
 */
@Deprecated
public class CredentialsResponseModel {
    @JsonProperty("serialnumber")
    private String mSerialNumber;
    /**
     * The host, id and secret are kept as opaque strings with no format or presence check, so each
     * getter can return null.
     */
    @JsonProperty("xively_ng_host")
    private String mXivelyNgHost;
    @JsonProperty("xively_ng_id")
    private String mXivelyNgId;
    @JsonProperty("xively_ng_secret")
    private String mXivelyNgSecret;
    /**
     * The request, response and status topics are stored exactly as received, without parsing.
     */
    @JsonProperty("xively_ng_rpcreq_topic")
    private String mXivelyNgRequestTopic;
    @JsonProperty("xively_ng_rpcres_topic")
    private String mXivelyNgResponseTopic;
    @JsonProperty("xively_ng_status_topic")
    private String mXivelyNgStatusTopic;
    /**
     * Both certificate fields hold certificate text as plain strings; any decoding is left to the
     * caller.
     */
    @JsonProperty("remote_signs_app_certificate")
    private String mRemoteSignsAppCertificate;
    @JsonProperty("local_signs_remote_certificate")
    private String mLocalSignsRemoteCertificate;
    @JsonProperty("device_type")
    private String mDeviceType;
    @JsonProperty("friendly_name")
    private String mFriendlyName;

    /**
     * Jackson needs this no-arg constructor to create the instance before it fills fields from
     * JSON.
     */
    public CredentialsResponseModel() {
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getXivelyNgHost() {
        return mXivelyNgHost;
    }

    public void setXivelyNgHost(String xivelyNgHost) {
        mXivelyNgHost = xivelyNgHost;
    }

    public String getXivelyNgId() {
        return mXivelyNgId;
    }

    public void setXivelyNgId(String xivelyNgId) {
        mXivelyNgId = xivelyNgId;
    }

    public String getXivelyNgSecret() {
        return mXivelyNgSecret;
    }

    public void setXivelyNgSecret(String xivelyNgSecret) {
        mXivelyNgSecret = xivelyNgSecret;
    }

    public String getXivelyNgRequestTopic() {
        return mXivelyNgRequestTopic;
    }

    public void setXivelyNgRequestTopic(String xivelyNgRequestTopic) {
        mXivelyNgRequestTopic = xivelyNgRequestTopic;
    }

    public String getXivelyNgResponseTopic() {
        return mXivelyNgResponseTopic;
    }

    public void setXivelyNgResponseTopic(String xivelyNgResponseTopic) {
        mXivelyNgResponseTopic = xivelyNgResponseTopic;
    }

    public String getXivelyNgStatusTopic() {
        return mXivelyNgStatusTopic;
    }

    public void setXivelyNgStatusTopic(String xivelyNgStatusTopic) {
        mXivelyNgStatusTopic = xivelyNgStatusTopic;
    }

    public String getRemoteSignsAppCertificate() {
        return mRemoteSignsAppCertificate;
    }

    public void setRemoteSignsAppCertificate(String remoteSignsAppCertificate) {
        mRemoteSignsAppCertificate = remoteSignsAppCertificate;
    }

    public String getLocalSignsRemoteCertificate() {
        return mLocalSignsRemoteCertificate;
    }

    public void setLocalSignsRemoteCertificate(String localSignsRemoteCertificate) {
        mLocalSignsRemoteCertificate = localSignsRemoteCertificate;
    }
    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        mFriendlyName = friendlyName;
    }

}
