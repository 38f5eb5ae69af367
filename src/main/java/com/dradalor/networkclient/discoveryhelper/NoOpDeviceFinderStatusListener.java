package com.dradalor.networkclient.discoveryhelper;

import java.util.Map;

/**
 * Listener whose two callbacks do nothing, for callers that must supply a
 * DeviceFinderStatusListener but do not need discovery events.
 */
public class NoOpDeviceFinderStatusListener<T> implements DeviceFinderStatusListener<T> {
    @Override
    public void onDiscovery(final String mac, final T discoveredDevice) {

    }

    @Override
    public void onDiscoveryConcluded(final DiscoverySummaryEnum discoverySummaryEnum, final Map<String, T> discoveredDevices) {

    }
}
