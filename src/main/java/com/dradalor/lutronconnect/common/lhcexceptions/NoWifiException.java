package com.dradalor.lutronconnect.common.lhcexceptions;

/**
 * <p>
 * An exception that indicates that the user is not
 * connected to any WiFi network.
 * </p>
 */
public class NoWifiException extends Exception {
}
