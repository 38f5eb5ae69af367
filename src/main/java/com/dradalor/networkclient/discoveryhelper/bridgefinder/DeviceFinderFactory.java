/*
 * Builds the finder chain: a BridgeFinder wrapped in a TimeLimitedDeviceFinder, with a
 * DemoBridgeFinder added on top when the demo value is the only requested type. A statically
 * injected finder short-circuits all of this.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import android.content.Context;

import androidx.core.util.Pair;

import com.dradalor.networkclient.discoveryhelper.DiscoveryInfo;
import com.dradalor.sharedutils.CommonUtils;

public class DeviceFinderFactory {

    /**
     * Ten seconds, used as the upper limit with no extension.
     */
    private static final long DEFAULT_DISCOVERY_TIMEOUT_MILLIS = 10000;

    private static IDeviceFinder<DiscoveryInfo> sInjectedTestFinder;

    private DeviceFinderFactory() {

    }

    public static IDeviceFinder<DiscoveryInfo> makeFinder(Context context, DeviceFinderTypeEnum... finderTypeEnums) {
        return makeFinder(context, DEFAULT_DISCOVERY_TIMEOUT_MILLIS, finderTypeEnums);
    }

    public static IDeviceFinder<DiscoveryInfo> makeFinder(Context context, long timeoutMillis, DeviceFinderTypeEnum... finderTypeEnums) {
        // This fixed decider ignores the device and returns (timeoutMillis, 0); a zero extension
        // means discovery ends only at the upper limit or on an explicit stop.
        return makeFinder(context, (ITimeoutDecider<DiscoveryInfo>) discoveryInfo -> new Pair<>(timeoutMillis, 0L), finderTypeEnums);
    }

    public static IDeviceFinder<DiscoveryInfo> makeFinder(Context context, ITimeoutDecider<DiscoveryInfo> timeoutDecider, DeviceFinderTypeEnum... finderTypeEnums) {
        // Once set, the injected finder is returned for every call whatever the arguments, until
        // setFinder(null).
        if (sInjectedTestFinder != null) {
            return sInjectedTestFinder;
        }

        TimeLimitedDeviceFinder<DiscoveryInfo> finder = new TimeLimitedDeviceFinder<>(new BridgeFinder(context, finderTypeEnums), timeoutDecider);

        // The demo wrapper needs exactly one type; a request for the demo value together with any
        // other type gets the plain timed finder.
        if (!CommonUtils.isNullOrEmpty(finderTypeEnums) && finderTypeEnums.length == 1 && finderTypeEnums[0] == DeviceFinderTypeEnum.CASETA_DEMO) {
            return new DemoBridgeFinder(finder);
        } else {
            return finder;
        }
    }

    /**
     * For mocking
     */
    public static void setFinder(IDeviceFinder<DiscoveryInfo> finder) {
        sInjectedTestFinder = finder;
    }
}
