package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import androidx.core.util.Pair;

/**
 * Defines an interface for a class that provides a timeout that a {@link IDeviceFinder} should wait until it decides it is
 * probably done discovering devices.
 * @param <T> Probably DiscoveryInfo... Could have other types for unit tests.
 */
public interface ITimeoutDecider<T> {
    /**
     *
     * @param toDiscover Can be null.
     * @return Upper limit timeout and extension timeout in milliseconds according to given <code>toDiscover</code>.
     */
    Pair<Long, Long> getTimeout(T toDiscover);
}
