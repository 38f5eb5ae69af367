/*
 * Carries MQTT connection settings: client id, username, password, a broker type and one parameter
 * object for each of two broker kinds. Instances come either from Jackson through the no-arg
 * constructor or from the constructors below. There are no setters, so values are fixed once the
 * object is built. The broker type and the two parameter fields are stored independently, and
 * nothing checks that they match.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.cloudthings.enums.MQTTBrokerTypeEnum;

public class MQTTParameterModel {

    @JsonProperty("client_identifier")
    private String mClientIdentifier;
    @JsonProperty("username")
    private String mUsername;
    @JsonProperty("password")
    private String mPassword;
    @JsonProperty("mqtt_broker_type")
    private MQTTBrokerTypeEnum mBrokerType;
    @JsonProperty("aws_iot_core_broker_parameters")
    private AwsIOTCoreBrokerParameters mAwsBrokerParameters;
    @JsonProperty("xively_broker_parameters")
    private XivelyBrokerParameters mXivelyBrokerParameters;

    public MQTTParameterModel() {
    }

    /**
     * Sets only the broker type; the client id, the credentials and both parameter objects stay
     * null.
     */
    public MQTTParameterModel(MQTTBrokerTypeEnum brokerType) {
        mBrokerType = brokerType;
    }

    /**
     * Delegates to the six-argument constructor with null for the AwsIOTCoreBrokerParameters, so
     * getAwsBrokerParameters returns null for objects built this way.
     */
    public MQTTParameterModel(String clientIdentifier, String username, String password, MQTTBrokerTypeEnum brokerType, XivelyBrokerParameters xivelyBrokerParameters) {
        this(clientIdentifier, username, password, brokerType, null, xivelyBrokerParameters);
    }

    /**
     * Assigns all six values as given, including nulls, with no checks.
     */
    public MQTTParameterModel(String clientIdentifier, String username, String password, MQTTBrokerTypeEnum brokerType, AwsIOTCoreBrokerParameters awsIOTCoreBrokerParameters, XivelyBrokerParameters xivelyBrokerParameters) {
        mClientIdentifier = clientIdentifier;
        mUsername = username;
        mPassword = password;
        mBrokerType = brokerType;
        mAwsBrokerParameters = awsIOTCoreBrokerParameters;
        mXivelyBrokerParameters = xivelyBrokerParameters;
    }

    public String getClientIdentifier() {
        return mClientIdentifier;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public MQTTBrokerTypeEnum getBrokerType() {
        return mBrokerType;
    }

    public AwsIOTCoreBrokerParameters getAwsBrokerParameters() {
        return mAwsBrokerParameters;
    }

    public XivelyBrokerParameters getXivelyBrokerParameters() {
        return mXivelyBrokerParameters;
    }

}
