/*
 * Plain holder for one discovered device's IP, MAC, firmware version, firmware status and device
 * class, filled in by BridgeServiceInfoParser.
 */
package com.dradalor.networkclient.discoveryhelper;

import com.dradalor.sharedutils.CommonUtils;

public class DiscoveryInfo {
    private String mIpAddress;
    private String mMacAddress;
    private String mFirmwareVersion;
    /**
     * Null when FW_STATUS was missing, could not be parsed, or held a code with no matching
     * constant.
     */
    private FirmwareStatusEnum mFirmwareStatus;
    private String mDeviceClass;

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(final String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * Stores the result of CommonUtils.formatMacAddress instead of the raw input, so getMacAddress
     * can return something different from what was passed in.
     */
    public void setMacAddress(final String macAddress) {
        mMacAddress = CommonUtils.formatMacAddress(macAddress);
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(final String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public FirmwareStatusEnum getFirmwareStatus() {
        return mFirmwareStatus;
    }

    public void setFirmwareStatus(final FirmwareStatusEnum firmwareStatus) {
        mFirmwareStatus = firmwareStatus;
    }

    public String getDeviceClass() {
        return mDeviceClass;
    }

    public void setDeviceClass(final String deviceClass) {
        mDeviceClass = deviceClass;
    }
}
