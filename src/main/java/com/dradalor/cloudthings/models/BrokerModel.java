/*
 * Describes one broker: identifier, type, priority, URLs, etag, root of trust, MQTT parameters and
 * client certificate, each bound to a snake_case JSON key. Three constructors fill different
 * subsets, and fields they skip stay null, or 0 for priority. No constructor or setter assigns the
 * root of trust, so only its annotated field fills it. MQTT parameters are set only by JSON or the
 * six-argument constructor.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.cloudthings.enums.BrokerTypeEnum;

import java.util.List;

public class BrokerModel {
    @JsonProperty("broker_identifier")
    private String mBrokerIdentifier;
    @JsonProperty("broker_type")
    private BrokerTypeEnum mBrokerType;
    /**
     * Primitive int, so a missing key leaves priority at 0 rather than null.
     */
    @JsonProperty("priority")
    private int mPriority;
    @JsonProperty("urls")
    private List<UrlModel> mUrls;
    @JsonProperty("etag")
    private String mETag;
    @JsonProperty("root_of_trust")
    private PemModel mRootOfTrust;
    @JsonProperty("mqtt_broker_parameters")
    private MQTTParameterModel mMQTTParameterModel;
    @JsonProperty("client_certificate")
    private CertificateModel mClientCertificateModel;

    public BrokerModel() {
    }

    /**
     * Leaves the root of trust and client certificate null.
     */
    public BrokerModel(String brokerIdentifier, BrokerTypeEnum brokerType, int priority,
                       List<UrlModel> urls, String etag, MQTTParameterModel MQTTParameterModel) {
        this.mBrokerIdentifier = brokerIdentifier;
        this.mBrokerType = brokerType;
        this.mPriority = priority;
        this.mUrls = urls;
        this.mETag = etag;
        this.mMQTTParameterModel = MQTTParameterModel;
    }

    /**
     * Leaves the type, URLs, etag, root of trust and MQTT parameters null and priority at 0.
     */
    public BrokerModel(String brokerId, CertificateModel certificateModel) {
        this.mBrokerIdentifier = brokerId;
        this.mClientCertificateModel = certificateModel;
    }

    public String getBrokerIdentifier() {
        return mBrokerIdentifier;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Returns the stored list itself; changes made by callers alter this model.
     */
    public List<UrlModel> getUrls() {
        return mUrls;
    }

    public String getETag() {
        return mETag;
    }

    public CertificateModel getClientCertificateModel() {
        return mClientCertificateModel;
    }

    public void setClientCertificateModel(CertificateModel mClientCertificateModel) {
        this.mClientCertificateModel = mClientCertificateModel;
    }

    public PemModel getRootOfTrust() {
        return mRootOfTrust;
    }

    public MQTTParameterModel getMQTTParameterModel() {
        return mMQTTParameterModel;
    }

    public void setBrokerIdentifier(String mBrokerIdentifier) {
        this.mBrokerIdentifier = mBrokerIdentifier;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public void setUrls(List<UrlModel> mUrls) {
        this.mUrls = mUrls;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }

    public BrokerTypeEnum getBrokerType() {
        return mBrokerType;
    }

    public void setBrokerType(BrokerTypeEnum mBrokerType) {
        this.mBrokerType = mBrokerType;
    }
}
