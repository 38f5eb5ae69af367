/*
 * Maps a device record from JSON: href, name, firmware revision, serial number, device class,
 * type, error, engraving kit, associated area, parent link, and occupancy sensor links. Unlike
 * LeapDeviceHeardModel, it does not override equals, so two instances with the same serial are
 * still distinct objects.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapDeviceModel
{
    @JsonProperty(value="href")
    private String href;

    @JsonProperty(value="Name")
    private String name;

    @JsonProperty(value="FirmwareRev")
    private String firmwareRev;

    /**
     * The serial number and device class are boxed Longs. A missing key leaves them null, not 0.
     */
    @JsonProperty(value="SerialNumber")
    private Long serialNumber;

    @JsonProperty(value="DeviceClass")
    private Long deviceClass;

    @JsonProperty(value="DeviceType")
    private String type;

    @JsonProperty(value="Error")
    private String error;

    @JsonProperty(value="EngravingKit")
    private String engravingKit;

    /**
     * The field is named area, but its JSON key is AssociatedArea.
     */
    @JsonProperty(value="AssociatedArea")
    private LeapHrefModel area;

    @JsonProperty(value="Parent")
    private LeapHrefModel parent;

    /**
     * The occupancy sensors are held in the deprecated LeapHrefModelList type rather than a plain
     * List.
     */
    @JsonProperty(value = "OccupancySensors")
    private LeapHrefModelList mOccupancySensors;

    public LeapHrefModel getParent()
    {
        return parent;
    }

    public void setParent(LeapHrefModel parent)
    {
        this.parent = parent;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFirmwareRev()
    {
        return firmwareRev;
    }

    public void setFirmwareRev(String firmwareRev)
    {
        this.firmwareRev = firmwareRev;
    }

    public Long getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(Long serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public Long getDeviceClass()
    {
        return deviceClass;
    }

    public void setDeviceClass(Long deviceClass)
    {
        this.deviceClass = deviceClass;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public String getEngravingKit()
    {
        return engravingKit;
    }

    public void setEngravingKit(String engravingKit)
    {
        this.engravingKit = engravingKit;
    }

    public LeapHrefModel getArea() {
        return area;
    }

    public void setArea(LeapHrefModel area) {
        this.area = area;
    }

    /**
     * @return the mOccupancySensors
     */
    public LeapHrefModelList getOccupancySensors() {
        return mOccupancySensors;
    }

    /**
     * @param occupancySensors, the mOccupancySensors to set
     */
    public void setOccupancySensors(final LeapHrefModelList occupancySensors) {
        this.mOccupancySensors = occupancySensors;
    }
}
