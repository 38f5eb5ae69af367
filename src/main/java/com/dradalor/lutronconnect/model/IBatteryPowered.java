package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;

/**
 * A battery-powered device or zone whose battery status is reported to the user in device status
 * alerts.
 */
public interface IBatteryPowered
{
	DeviceStatusCommandConstants.DeviceStatus getBatteryStatus();
	void setBatteryStatus(DeviceStatusCommandConstants.DeviceStatus status);

	/**
	 * Identifies the item in alerts: its object id, or its integration id when it has none.
	 */
	String getUniqueId();
	void setObjectId(String objectId);

	String getAreaName();
	String getDeviceName();

	/**
	 * @return the alert category name for this item's type
	 */
	String typeOfCategoryAsString();
}
