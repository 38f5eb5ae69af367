/*
 * Turns a resolved JmDNS ServiceInfo into a DiscoveryInfo by reading the TXT properties CODEVER,
 * MACADDR, DEVCLASS and FW_STATUS plus the first advertised IP address. Each private getter logs
 * what it read and returns null for a null ServiceInfo or a missing value. Because of this,
 * getDiscoveredDevice still builds a DiscoveryInfo when the input is null or incomplete.
 */
package com.dradalor.networkclient.discoveryhelper;

import androidx.annotation.Nullable;

import com.dradalor.logginglib.LutLog;

import javax.jmdns.ServiceInfo;

public class BridgeServiceInfoParser {
    private static final String LOGGER_TAG = BridgeServiceInfoParser.class.getSimpleName();
    private static final String CODE_VER = "CODEVER";
    private static final String MAC_ADDR = "MACADDR";
    private static final String DEV_CLASS = "DEVCLASS";
    private static final String FW_STATUS = "FW_STATUS";

    @Nullable
    private static FirmwareStatusEnum getFirmwareStatus(@Nullable final ServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return null;
        String fwstatus = serviceInfo.getPropertyString(FW_STATUS);
        LutLog.d(LOGGER_TAG, "FW_STATUS: " + fwstatus);
        if (fwstatus == null)
            return null;
        try {
            // Only the text before the first colon is parsed: "5:extra" gives 5 and then
            // UpgradeSuccess; "7" parses but matches no constant, so it yields null; "abc" or an
            // empty string fails to parse and also yields null.
            String statusStr = fwstatus.split(":")[0];
            int fwstatInt = Integer.parseInt(statusStr);
            return FirmwareStatusEnum.getStatus(fwstatInt);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static String getMacAddress(@Nullable final ServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return null;
        String macAddr = serviceInfo.getPropertyString(MAC_ADDR);
        LutLog.d(LOGGER_TAG, "MAC_ADDR: " + macAddr);
        return macAddr;
    }

    @Nullable
    private static String getDeviceClass(@Nullable final ServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return null;
        String deviceClass = serviceInfo.getPropertyString(DEV_CLASS);
        LutLog.d(LOGGER_TAG, "DEV_CLASS: " + deviceClass);
        return deviceClass;
    }

    @Nullable
    private static String getFirmwareVersion(@Nullable final ServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return null;
        String codeVersion = serviceInfo.getPropertyString(CODE_VER);
        LutLog.d(LOGGER_TAG, "CODE_VER: " + codeVersion);
        return codeVersion;
    }

    @Nullable
    private static String getIpAddress(@Nullable final ServiceInfo serviceInfo) {
        // Only the first address is used, and a null or empty address array yields null.
        if (serviceInfo == null || serviceInfo.getInetAddresses() == null || serviceInfo.getInetAddresses().length == 0)
            return null;
        String ipAddress = serviceInfo.getInetAddresses()[0].getHostAddress();
        LutLog.d(LOGGER_TAG, "IP_ADDRESS: " + ipAddress);
        return ipAddress;
    }

    public static DiscoveryInfo getDiscoveredDevice(@Nullable final ServiceInfo serviceEvent) {
        DiscoveryInfo deviceEntity = new DiscoveryInfo();
        deviceEntity.setDeviceClass(getDeviceClass(serviceEvent));
        deviceEntity.setFirmwareStatus(getFirmwareStatus(serviceEvent));
        deviceEntity.setIpAddress(getIpAddress(serviceEvent));
        // The MAC goes through DiscoveryInfo.setMacAddress, which reformats it before storing it.
        deviceEntity.setMacAddress(getMacAddress(serviceEvent));
        deviceEntity.setFirmwareVersion(getFirmwareVersion(serviceEvent));
        return deviceEntity;
    }
}
