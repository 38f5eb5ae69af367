/*
 * Holds a list of device status alerts with no behavior beyond ArrayList.
 */
package com.dradalor.lutronconnect.batterystatus;

import com.dradalor.lutronconnect.notifications.DeviceStatusAlert;

import java.util.ArrayList;

public class DeviceStatusAlertList extends ArrayList<DeviceStatusAlert> {
}
