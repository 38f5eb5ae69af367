/*
 * Bundles what a client needs to reach one remote broker: its ID and priority, an ETag, client ID,
 * username and password, broker type, optional certificates and private key, and lists of broker
 * addresses and topics. Every field is final and set by a constructor. The lists are stored
 * exactly as passed, so the caller's list objects are shared with this model.
 */
package com.dradalor.lutronconnect.common.persistence.model;

import com.dradalor.lutronconnect.common.customtype.CustomBrokerTypeEnum;

import java.security.PrivateKey;
import java.util.List;

public class RemoteCredentialModel {
    private final String mBrokerId;
    private final int mPriority;
    private final String mETag;
    private final String mClientId;
    private final String mUsername;
    private final String mPassword;
    private final CustomBrokerTypeEnum mBrokerTypeEnum;
    private final String mClientCertificate;
    private final String mRootCertificate;
    private final List<RemoteBrokerModel> mBrokerUrls;
    private final List<RemoteClientTopic> mTopics;
    private final PrivateKey mPrivateKey;

    /**
     * Form for credentials without certificates: it delegates to the full constructor with null
     * for the client certificate, root certificate and private key, so those getters can return
     * null.
     */
    public RemoteCredentialModel(final String brokerId, final int priority, final String eTag, final List<RemoteBrokerModel> brokerUrls, final String clientId, final String username, final String password, final CustomBrokerTypeEnum brokerTypeEnum, final List<RemoteClientTopic> topics){
        this(brokerId, priority, eTag, brokerUrls, clientId, username, password, brokerTypeEnum, null, null, topics, null);
    }

    /**
     * Argument order differs from field order: broker URLs come fourth, before the client ID, and
     * topics come after the two certificates, so positional calls must follow this signature.
     */
    public RemoteCredentialModel(final String brokerId, final int priority, final String eTag, final List<RemoteBrokerModel> brokerUrls, final String clientId, final String username, final String password, final CustomBrokerTypeEnum brokerTypeEnum, final String clientCertificate, final String rootCertificate, final List<RemoteClientTopic> topics, final PrivateKey privateKey) {
        mBrokerId = brokerId;
        mPriority = priority;
        mETag = eTag;
        mBrokerUrls = brokerUrls;
        mClientId = clientId;
        mUsername = username;
        mPassword = password;
        mBrokerTypeEnum = brokerTypeEnum;
        mClientCertificate = clientCertificate;
        mRootCertificate = rootCertificate;
        mTopics = topics;
        mPrivateKey = privateKey;
    }

    public String getBrokerId() {
        return mBrokerId;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getETag() {
        return mETag;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public CustomBrokerTypeEnum getBrokerTypeEnum() {
        return mBrokerTypeEnum;
    }

    public String getClientCertificate() {
        return mClientCertificate;
    }

    public String getRootCertificate() {
        return mRootCertificate;
    }

    /**
     * Returns the stored list itself, so any change made through it is seen by every holder of
     * this model.
     */
    public List<RemoteBrokerModel> getBrokerUrls() {
        return mBrokerUrls;
    }

    public List<RemoteClientTopic> getTopics() {
        return mTopics;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }
}
