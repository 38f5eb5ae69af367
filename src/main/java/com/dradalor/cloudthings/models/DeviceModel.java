/*
 * Describes one device as Jackson binds it: a MAC address, two lists of BrokerModel entries
 * (provisioned and available) and two CertificateModel values. Every field stays null until it is
 * set or present in the JSON. The lists are stored and returned by reference, so a change a caller
 * makes to a returned list also changes this model.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DeviceModel {
    @JsonProperty("mac_address")
    private String mMacAddress;

    @JsonProperty("provisioned_brokers")
    private List<BrokerModel> mProvisionedBrokers;

    @JsonProperty("available_brokers")
    private List<BrokerModel> mAvailableBrokers;

    @JsonProperty("local_access_cert")
    private CertificateModel mLocalAccessCert;

    /**
     * Bound to the roobk key; its getter and setter pass the CertificateModel through unchanged.
     */
    @JsonProperty("roobk")
    private CertificateModel mRoobk;

    public DeviceModel() {
    }

    /**
     * @return MAC address of the device
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * @return The Brokers that have been provisioned for the device
     */
    public List<BrokerModel> getProvisionedBrokers() {
        return mProvisionedBrokers;
    }

    /**
     * @return The Brokers that can be provisioned for the device
     */
    public List<BrokerModel> getAvailableBrokers() {
        return mAvailableBrokers;
    }

    public void setMacAddress(String macAddress){
        mMacAddress = macAddress;
    }

    public CertificateModel getLocalAccessCert(){
        return mLocalAccessCert;
    }

    public void setLocalAccessCert(CertificateModel localAccessCert){
        mLocalAccessCert = localAccessCert;
    }

    public CertificateModel getRoobk(){
        return mRoobk;
    }

    public void setRoobk(CertificateModel roobk){
        mRoobk = roobk;
    }

    /**
     * Stores the given list itself, not a copy; passing null makes getProvisionedBrokers return
     * null.
     */
    public void setProvisionedBrokers(List<BrokerModel> provisionedBrokers){
        mProvisionedBrokers = provisionedBrokers;
    }

    public void setAvailableBrokers(List<BrokerModel> availableBrokers){
        mAvailableBrokers = availableBrokers;
    }
}
