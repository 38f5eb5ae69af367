/*
 * Common contract for finders and their wrappers: start, optionally targeted at one device, stop,
 * and a listener that receives the results.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import com.dradalor.networkclient.discoveryhelper.DeviceFinderStatusListener;

public interface IDeviceFinder<T> {
    void startDiscovery();
    void startDiscovery(T toDiscover);
    void stopDiscovery();
    void setOnDiscoveryStatusListener(DeviceFinderStatusListener<T> statusListener);
}
