/*
 * Adds and removes geofences through the Draradex location provider, first recording in
 * GeofencingPreferences how early events for each id should be treated. addGeofence blocks while
 * GeofencingUtils looks up the device's last known location. It then records one of three per-id
 * states before registering the circle: a delayed handling start when no location is known,
 * ignore-first-event when the device is already inside, or immediate handling when it is outside.
 */
package com.dradalor.geofencing.geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.example.geofencinglib.R;
import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.geofencing.interfaces.IGeofenceHelper;
import com.dradalor.geofencing.persistence.GeofencingPreferences;
import com.dradalor.geofencing.receiver.DradalorDraradexGeofenceEventReceiver;
import com.dradalor.logginglib.LutLog;
import com.draradex.android.sdk.location.DraradexLocationProviderApi;

/**
 * Adds geofences through Draradex and records in GeofencingPreferences how the first event for
 * each id should be handled.
 */
public class DraraDexGeofenceHelper implements IGeofenceHelper {

    private static final String TAG = DraraDexGeofenceHelper.class.getSimpleName();
    private Context context;

    public DraraDexGeofenceHelper(Context context) {
        this.context = context;
    }

    @Override
    public boolean addGeofence(String id, double latitude, double longitude, double radius) {
        LutLog.i(TAG, "addGeofence called");

        Location geofenceLoc = new Location(LocationManager.GPS_PROVIDER);
        geofenceLoc.setLatitude(latitude);
        geofenceLoc.setLongitude(longitude);

        // Blocks the calling thread until Play services connects or fails; the result is null on
        // failure, without permission, or when no fix is known.
        Location currentLoc = GeofencingUtils.getCurrentLocation(context);
        if(currentLoc == null){
            CrashReportingManager.logHandledException(new Exception("Current Location is null"));
            LutLog.d(TAG, "Current Location is null");
            // Handling starts the resource's ignore time after now on the elapsed-realtime clock;
            // the ignore-first-event flag stays as stored.
            GeofencingPreferences.getInstance().setTimeToBeginHandlingGeofenceEvents(context, id,
                    SystemClock.elapsedRealtime() + context.getResources().getInteger(R.integer.geofence_ignore_time));
        }else {
            // distanceTo gives metres, so radius is read as metres: a device 80 m from the centre
            // of a 100 m fence counts as inside.
            if(currentLoc.distanceTo(geofenceLoc) <= radius) {
                LutLog.d(TAG,"Current Location is inside geofence ");
                GeofencingPreferences.getInstance().setIgnoreFirstEvent(context, id, true);
            }else {
                LutLog.d(TAG,"Current location is outside geofence");
                GeofencingPreferences.getInstance().setTimeToBeginHandlingGeofenceEvents(context, id, 0);
                GeofencingPreferences.getInstance().setIgnoreFirstEvent(context, id, false);
            }
        }

        // The cast drops the fraction, so a radius of 99.9 registers as 99.
        DraradexLocationProviderApi.getInstance(context).addGeofence(id, latitude, longitude, (int)radius,
                DradalorDraradexGeofenceEventReceiver.class);
        // Always true; the Draradex call gives no result here.
        return true;
    }

    @Override
    public boolean removeGeofence(String id) {
        LutLog.i(TAG,"removeGeofence called");
        DraradexLocationProviderApi.getInstance(context).removeGeofence(id);
        // Destroys the provider instance straight after the removal request.
        DraradexLocationProviderApi.getInstance(context).destroy();
        return true;
    }
}
