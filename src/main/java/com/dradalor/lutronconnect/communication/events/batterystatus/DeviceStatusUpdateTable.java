/*
 * Hashtable from String keys to DeviceStatusUpdateEvent values, adding no behaviour of its own.
 */
package com.dradalor.lutronconnect.communication.events.batterystatus;

import java.util.Hashtable;

public class DeviceStatusUpdateTable extends Hashtable<String, DeviceStatusUpdateEvent> {
}
