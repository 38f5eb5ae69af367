package com.dradalor.geofencing.geofence;

/**
 * Intent action used for geofence events.
 */
public class GeofencingConstants {

    /**
     * Holds the intent action string for geofence events.
     */
    public static final String GEOFENCE_EVENT_INTENT_ACTION = "com.dradalor.geofencing.GEOFENCE_EVENT";
}
