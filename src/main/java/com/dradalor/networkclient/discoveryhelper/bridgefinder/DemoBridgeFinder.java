/*
 * Decorates another finder: start, stop and per-device callbacks pass straight through, but a run
 * that concludes with NoDevicesFound is replaced by one fabricated device, reported first through
 * onDiscovery and then as a successful conclusion. The constructor registers this object as the
 * wrapped finder's listener, so that listener must not be replaced afterwards or the substitution
 * is bypassed.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import com.dradalor.networkclient.discoveryhelper.DeviceFinderStatusListener;
import com.dradalor.networkclient.discoveryhelper.DiscoveryInfo;
import com.dradalor.networkclient.discoveryhelper.DiscoverySummaryEnum;
import com.dradalor.networkclient.discoveryhelper.FirmwareStatusEnum;
import com.dradalor.networkclient.discoveryhelper.NoOpDeviceFinderStatusListener;

import java.util.Collections;
import java.util.Map;

/**
 * Wraps another finder for demo mode: when no devices are found, a fake demo bridge
 * is reported instead so that the demo can continue.
 */
public class DemoBridgeFinder implements IDeviceFinder<DiscoveryInfo>, DeviceFinderStatusListener<DiscoveryInfo> {

    /**
     * Serves both as the fabricated device's MAC and as its key in the discovery and conclusion
     * callbacks.
     */
    static final String FAIL_SAFE_MAC_ADDRESS = "00:00:00:00:00:00";
    private static final String FAIL_SAFE_FIRMWARE_VERSION = "999.9";
    private static final FirmwareStatusEnum FAIL_SAFE_FIRMWARE_STATUS = FirmwareStatusEnum.NoUpdate;
    private static final String DEMO_BRIDGE_IP = "192.168.100.150";

    private IDeviceFinder<DiscoveryInfo> mUnderlyingFinder;
    private DeviceFinderStatusListener<DiscoveryInfo> mStatusListener = new NoOpDeviceFinderStatusListener<>();

    DemoBridgeFinder(IDeviceFinder<DiscoveryInfo> underlyingFinder) {
        mUnderlyingFinder = underlyingFinder;
        underlyingFinder.setOnDiscoveryStatusListener(this);
    }

    @Override
    public void startDiscovery() {
        mUnderlyingFinder.startDiscovery();
    }

    @Override
    public void startDiscovery(DiscoveryInfo toDiscover) {
        mUnderlyingFinder.startDiscovery(toDiscover);
    }

    @Override
    public void stopDiscovery() {
        mUnderlyingFinder.stopDiscovery();
    }

    @Override
    public void setOnDiscoveryStatusListener(DeviceFinderStatusListener<DiscoveryInfo> statusListener) {
        mStatusListener = statusListener;
    }

    @Override
    public void onDiscoveryConcluded(DiscoverySummaryEnum result, Map<String, DiscoveryInfo> discoveryInfo) {
        // Only NoDevicesFound is substituted; UnsupportedDeviceFound and every other summary pass
        // through unchanged.
        if (result == DiscoverySummaryEnum.NoDevicesFound) {
            /**
             * If no devices were found, just push one out with the fail-safe information to allow
             * for completion of demo mode.
             */
            DiscoveryInfo demoInfo = new DiscoveryInfo();
            demoInfo.setMacAddress(FAIL_SAFE_MAC_ADDRESS);
            demoInfo.setIpAddress(DEMO_BRIDGE_IP);
            demoInfo.setFirmwareStatus(FAIL_SAFE_FIRMWARE_STATUS);
            demoInfo.setFirmwareVersion(FAIL_SAFE_FIRMWARE_VERSION);
            // onDiscovery is sent before the conclusion, so a listener that builds its list from
            // per-device callbacks also sees the fabricated device; the conclusion map is an
            // immutable single-entry map.
            mStatusListener.onDiscovery(FAIL_SAFE_MAC_ADDRESS, demoInfo);
            mStatusListener.onDiscoveryConcluded(DiscoverySummaryEnum.Success, Collections.singletonMap(FAIL_SAFE_MAC_ADDRESS, demoInfo));
        } else {
            /**
             * Otherwise pass the result through unchanged.
             */
            mStatusListener.onDiscoveryConcluded(result, discoveryInfo);
        }
    }

    @Override
    public void onDiscovery(String macAddress, DiscoveryInfo discoveredDevice) {
        mStatusListener.onDiscovery(macAddress, discoveredDevice);
    }
}
