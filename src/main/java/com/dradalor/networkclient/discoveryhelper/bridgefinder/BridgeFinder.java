/*
 * Discovers devices advertised under one fixed DNS service discovery type, keeping only those
 * whose device class is accepted for at least one of the requested finder types. startDiscovery
 * resets the per-run state and registers this object with the Bonjour wrapper, which then calls
 * onServiceFound for each resolved service. Each accepted device is stored by MAC and reported to
 * the status listener at once. stopDiscovery detaches from the wrapper, chooses a summary from
 * what was collected and hands the map to the listener. A start while already finding, or a stop
 * while idle, is ignored.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import android.content.Context;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.discoveryhelper.BonjourWrapper;
import com.dradalor.networkclient.discoveryhelper.BridgeServiceInfoParser;
import com.dradalor.networkclient.discoveryhelper.DeviceFinderStatusListener;
import com.dradalor.networkclient.discoveryhelper.DiscoveryInfo;
import com.dradalor.networkclient.discoveryhelper.DiscoverySummaryEnum;
import com.dradalor.networkclient.discoveryhelper.NoOpDeviceFinderStatusListener;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.DeviceClassValidator;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * Finds devices of the requested finder types advertising the _dradalor._tcp service type
 */
class BridgeFinder implements IDeviceFinder<DiscoveryInfo>, BonjourWrapper.DiscoveryStatusListener {

    private static final String LOGGER_TAG = "BridgeFinder";
    private static final String SERVICE_TYPE = "_dradalor._tcp.local.";
    /**
     * Guards both start and stop, so repeated calls do nothing until a real start or stop flips
     * it.
     */
    private boolean mCurrentlyFinding = false;
    private DeviceFinderStatusListener<DiscoveryInfo> mFinderStatusListener = new NoOpDeviceFinderStatusListener<>();
    /**
     * Keyed by MAC and replaced with a new map on every start, so results from an earlier run are
     * never carried over; it is null before the first start.
     */
    private Map<String, DiscoveryInfo> mDiscoveredDevicesMap;
    /**
     * Set when a resolved device fails every type check; it is only consulted when no device
     * matched.
     */
    private boolean mUnsupportedDeviceSeen = false;
    private final BonjourWrapper mBonjourWrapper;
    private final DeviceFinderTypeEnum[] mFinderTypeEnums;
    /**
     * Optional filter for a targeted run; null means any valid device is accepted.
     */
    private DiscoveryInfo mDeviceToDiscover = null;

    BridgeFinder(Context context, DeviceFinderTypeEnum... finderTypeEnums) {
        // Rejecting null or empty here guarantees onServiceFound always has at least one type to
        // check.
        if (CommonUtils.isNullOrEmpty(finderTypeEnums)) {
            throw new InvalidParameterException("finderTypeEnums cannot be null or empty");
        }

        mBonjourWrapper = new BonjourWrapper(context, SERVICE_TYPE);
        mFinderTypeEnums = finderTypeEnums;
    }

    @Override
    public synchronized void startDiscovery() {
        startDiscovery(null);
    }

    @Override
    public synchronized void startDiscovery(DiscoveryInfo toDiscover) {
        if (mCurrentlyFinding) {
            return;
        }

        mDeviceToDiscover = toDiscover;
        mUnsupportedDeviceSeen = false;
        mDiscoveredDevicesMap = new HashMap<>();
        // The listener is attached before Bonjour starts, so services resolved right away still
        // reach onServiceFound.
        mBonjourWrapper.setOnDiscoveryStatusListener(this);
        mBonjourWrapper.startBonjour();
        mCurrentlyFinding = true;
    }

    @Override
    public synchronized void stopDiscovery() {
        if (!mCurrentlyFinding) {
            return;
        }

        mBonjourWrapper.stopBonjour();
        mBonjourWrapper.setOnDiscoveryStatusListener(null);
        DiscoverySummaryEnum dse;

        // A match takes precedence over the unsupported flag: one valid device plus three rejected
        // ones still gives Success, and only with zero matches does a rejected device turn
        // NoDevicesFound into UnsupportedDeviceFound.
        if (!mDiscoveredDevicesMap.isEmpty()) {
            dse = DiscoverySummaryEnum.Success;
        } else if (mUnsupportedDeviceSeen) {
            dse = DiscoverySummaryEnum.UnsupportedDeviceFound;
        } else {
            dse = DiscoverySummaryEnum.NoDevicesFound;
        }

        // The live map is passed rather than a copy; the next start assigns a fresh map instead of
        // clearing this one.
        mFinderStatusListener.onDiscoveryConcluded(dse, mDiscoveredDevicesMap);
        mCurrentlyFinding = false;
    }

    @Override
    public synchronized void setOnDiscoveryStatusListener(DeviceFinderStatusListener<DiscoveryInfo> statusListener) {
        // Replaces the default no-op listener and can be changed mid-run, taking effect at the
        // next callback.
        mFinderStatusListener = statusListener;
    }

    @Override
    public void onServiceFound(ServiceInfo service) {
        DiscoveryInfo discoveredDevice = BridgeServiceInfoParser.getDiscoveredDevice(service);
        String macAddress = discoveredDevice.getMacAddress();

        // A service whose parsed MAC is null or empty is only logged: it is neither counted as
        // found nor sets the unsupported flag.
        if (CommonUtils.isNotNullOrEmpty(macAddress)) {
            // Device resolved and has info
            LutLog.i(LOGGER_TAG, "Resolved MAC: " + macAddress);
            LutLog.i(LOGGER_TAG, "Resolved Dev Class: " + discoveredDevice.getDeviceClass());

            // Verify this is a device we want by checking that it's got a supported device class
            boolean validDevice = false;

            // The first requested type that accepts the device class ends the loop; with two
            // requested types, a device accepted by either one is valid.
            for (DeviceFinderTypeEnum dfte : mFinderTypeEnums) {
                boolean deviceTypeCheck = false;

                switch (dfte) {
                    case CASETA:
                        deviceTypeCheck = DeviceClassValidator.isSupportedCasetaDevice(discoveredDevice.getDeviceClass());
                        break;
                    case RA2SELECT:
                        deviceTypeCheck = DeviceClassValidator.isSupportedRA2SelectDevice(discoveredDevice.getDeviceClass());
                        break;
                    case PHOENIX:
                        deviceTypeCheck = DeviceClassValidator.isSupportedPhoenixDevice(discoveredDevice.getDeviceClass());
                        break;
                    case CONNECT:
                        deviceTypeCheck = DeviceClassValidator.isSupportedConnectDevice(discoveredDevice.getDeviceClass());
                        break;
                    // Any other type, including the demo value, accepts nothing here and so never
                    // makes a device valid on its own.
                    default:
                        // no other bridge types supported
                        break;
                }

                if (deviceTypeCheck) {
                    validDevice = true;
                    break;
                }
            }

            if (validDevice) {
                // Check if we are looking for a specific device and check if this is that device
                if (mDeviceToDiscover != null) {
                    // A valid device that does not match the target is dropped silently: it is not
                    // stored and does not set the unsupported flag.
                    if (!hasRequiredInfo(mDeviceToDiscover, discoveredDevice)) {
                        return;
                    }
                }

                // A second resolution of the same MAC replaces the stored entry, and onDiscovery
                // fires again for it.
                mDiscoveredDevicesMap.put(macAddress, discoveredDevice);
                mFinderStatusListener.onDiscovery(macAddress, discoveredDevice);
            } else {
                // Since this isn't one of our supported devices, record this for further information
                // with the overall discovery summary
                mUnsupportedDeviceSeen = true;
            }
        } else {
            LutLog.i(LOGGER_TAG, "Service resolved but no info");
        }
    }

    /**
     * Every non-null field of requiredInfo must match, while null fields act as wildcards; for
     * example, a target with only the MAC set matches any device with that MAC whatever its IP or
     * firmware, and an all-null target matches every device. Firmware status is compared by
     * identity, the other fields with equals.
     */
    private static boolean hasRequiredInfo(DiscoveryInfo requiredInfo, DiscoveryInfo discoveryInfo) {
        return (requiredInfo.getMacAddress() == null || requiredInfo.getMacAddress().equals(discoveryInfo.getMacAddress()))
                && (requiredInfo.getDeviceClass() == null || requiredInfo.getDeviceClass().equals(discoveryInfo.getDeviceClass()))
                && (requiredInfo.getFirmwareStatus() == null || requiredInfo.getFirmwareStatus() == discoveryInfo.getFirmwareStatus())
                && (requiredInfo.getFirmwareVersion() == null || requiredInfo.getFirmwareVersion().equals(discoveryInfo.getFirmwareVersion()))
                && (requiredInfo.getIpAddress() == null || requiredInfo.getIpAddress().equals(discoveryInfo.getIpAddress()));
    }
}
