/*
 * Declares how a geofence is added, by id, centre coordinates and radius in meters, and later
 * removed by the same id.
 */
package com.dradalor.geofencing.interfaces;

/**
 * An interface for adding/removing geofences.
 */
public interface IGeofenceHelper {
    boolean addGeofence(String geofenceId,
                     double latitude,
                     double longitude,
                     double radiusMeters);

    boolean removeGeofence(String geofenceId);
}
