/*
 * Finder types a caller may request; the factory treats the demo value specially.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

public enum  DeviceFinderTypeEnum {
    CASETA,
    RA2SELECT,
    PHOENIX,
    CONNECT,
    CASETA_DEMO,
}
