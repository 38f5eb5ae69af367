/*
 * Hashtable from Integer keys to DeviceStatusUpdateEvent values. Being a Hashtable, it rejects
 * null keys and null values.
 */
package com.dradalor.lutronconnect.communication.events.batterystatus;

import java.util.Hashtable;

public class DeviceBatteryResponseTable extends Hashtable<Integer,DeviceStatusUpdateEvent>  {
}
