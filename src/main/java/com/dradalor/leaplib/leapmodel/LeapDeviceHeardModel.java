/*
 * Maps a device-heard record: a device type string, serial number, engraving kit, paired devices,
 * a discovery session link, and a discovery mechanism enum. The class overrides equals and
 * hashCode so that only the serial number identifies a record. This lets collections treat two
 * records for the same serial as one entry.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.DiscoveryMechanismEnum;

public class LeapDeviceHeardModel
{

    /**
     * The field is named type, but its JSON key is DeviceType.
     */
    @JsonProperty(value="DeviceType")
    private String type;

    @JsonProperty(value="SerialNumber")
    private Long serialNumber;

    @JsonProperty(value="EngravingKit")
    private String engravingKit;

    @JsonProperty(value="PairedDevices")
    private LeapPairedDevicesModel pairedDevices;

    /**
     * The session link is read from the key UnassociatedDeviceDiscoverySession.
     */
    @JsonProperty(value="UnassociatedDeviceDiscoverySession")
    private LeapHrefModel mSession;
    @JsonProperty(value="DiscoveryMechanism")
    private DiscoveryMechanismEnum mDiscoveryMechanism;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Long getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(Long serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getEngravingKit()
    {
        return engravingKit;
    }

    public void setEngravingKit(String engravingKit)
    {
        this.engravingKit = engravingKit;
    }

    public LeapPairedDevicesModel getPairedDevices()
    {
        return pairedDevices;
    }

    public void setPairedDevices(LeapPairedDevicesModel pairedDevices)
    {
        this.pairedDevices = pairedDevices;
    }

    public LeapHrefModel getSession()
    {
        return mSession;
    }

    public void setSession(LeapHrefModel session)
    {
        this.mSession = session;
    }

    public DiscoveryMechanismEnum getDiscoveryMechanism()
    {
        return mDiscoveryMechanism;
    }

    public void setDiscoveryMechanism(DiscoveryMechanismEnum discoveryMechanism)
    {
        this.mDiscoveryMechanism = discoveryMechanism;
    }

    @Override
    public boolean equals(Object obj){
        // Compares the serial numbers only, so a difference in type, kit or pairing does not
        // matter. For example, two records with serial 1234 but different DeviceType values are
        // equal, and a HashSet keeps just one of them. A null serial makes this return false.
        if (obj != null && obj instanceof LeapDeviceHeardModel) {
            LeapDeviceHeardModel that = (LeapDeviceHeardModel) obj;
            return (this.serialNumber != null && this.serialNumber.equals(that.serialNumber));
        }
        return false;
    }

    @Override
    public int hashCode(){
        // Returns 0 for a null serial and otherwise the Long hash. Equal records always share a
        // non-null serial, so their hashes match.
        return  this.serialNumber != null ? this.serialNumber.hashCode() : 0;
    }
}
