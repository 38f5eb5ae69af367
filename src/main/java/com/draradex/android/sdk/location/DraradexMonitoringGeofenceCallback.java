package com.draradex.android.sdk.location;

/**
 * A Draradex monitoring geofence callback.
 */
public interface DraradexMonitoringGeofenceCallback {

	/**
	 * MonitoringGeofence callback.
	 * @param id The ID for this geofence event.
	 * @param result The result for this geofence event.
	 */
	void onMonitoringGeofenceCallback(String id, boolean result);
}
