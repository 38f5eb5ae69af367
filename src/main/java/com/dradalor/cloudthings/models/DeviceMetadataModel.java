/*
 * Read-only view of a device's serial number, type and friendly name; with no setters, the fields
 * are filled only by Jackson deserialization.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceMetadataModel {
    @JsonProperty("serialnumber")
    private String mSerialNumber;

    @JsonProperty("device_type")
    private String mDeviceType;

    @JsonProperty("friendly_name")
    private String mFriendlyName;

    public DeviceMetadataModel() {
    }

    /**
     * Returns the value bound from the serialnumber key.
     */
    public String getMacAddress() {
        return mSerialNumber;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

}
