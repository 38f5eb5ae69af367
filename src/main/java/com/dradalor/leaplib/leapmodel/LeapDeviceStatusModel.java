/*
 * Maps a device status record that groups an href with three optional nested parts: the device,
 * the device-heard data, and the failed transfers. Each part is exposed through accessors named
 * after its JSON key.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapDeviceStatusModel
{
    @JsonProperty(value="href")
    private String href;

    /**
     * Here the field names end in Model, while the accessors (getDevice, getDeviceHeard,
     * getFailedTransfers) follow the JSON keys.
     */
    @JsonProperty(value="Device")
    private LeapDeviceModel deviceModel;

    @JsonProperty(value="DeviceHeard")
    private LeapDeviceHeardModel deviceHeardModel;

    @JsonProperty(value="FailedTransfers")
    private LeapFailedTransfersModel failedTransfersModel;


    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public LeapDeviceModel getDevice()
    {
        return deviceModel;
    }

    public void setDevice(LeapDeviceModel deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    public LeapDeviceHeardModel getDeviceHeard()
    {
        return deviceHeardModel;
    }

    public void setDeviceHeard(LeapDeviceHeardModel deviceHeardModel)
    {
        this.deviceHeardModel = deviceHeardModel;
    }

    public LeapFailedTransfersModel getFailedTransfers()
    {
        return failedTransfersModel;
    }

    public void setFailedTransfers(LeapFailedTransfersModel failedTransfersModel)
    {
        this.failedTransfersModel = failedTransfersModel;
    }
}
