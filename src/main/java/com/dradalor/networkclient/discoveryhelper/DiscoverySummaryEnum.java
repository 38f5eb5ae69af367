package com.dradalor.networkclient.discoveryhelper;

/**
 * Outcome kinds passed to onDiscoveryConcluded when a discovery run finishes.
 */
public enum DiscoverySummaryEnum {
    Success,
    UnsupportedDeviceFound,
    NoDevicesFound
}
