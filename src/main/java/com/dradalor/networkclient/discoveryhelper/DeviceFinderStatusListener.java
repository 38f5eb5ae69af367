package com.dradalor.networkclient.discoveryhelper;

import java.util.Map;

/**
 * Discovery callbacks: one call for each found device with its MAC, then a closing summary with
 * all devices in a string-keyed map.
 */
public interface DeviceFinderStatusListener<T> {
    void onDiscovery(final String mac, final T discoveredDevice);

    void onDiscoveryConcluded(final DiscoverySummaryEnum discoverySummaryEnum,
                              final Map<String, T> discoveredDevices);
}
