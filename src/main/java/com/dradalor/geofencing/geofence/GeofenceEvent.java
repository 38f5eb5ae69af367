/*
 * Holds one geofence transition with its coordinates and id, and hands it to GeofenceIntentService
 * as extras on an explicit Intent built by asIntent and started by send.
 */
package com.dradalor.geofencing.geofence;

import android.content.Context;
import android.content.Intent;

import com.dradalor.geofencing.service.GeofenceIntentService;
import com.dradalor.logginglib.LutLog;

public class GeofenceEvent {

    private double mLatitude;
    private double mLongitude;
    private String mGeofenceId;
    private int mTransitionType;

    private String TAG = GeofenceEvent.class.getSimpleName();

    private static final String LATITUDE = "EVENT_LATITUDE";
    private static final String LONGITUDE = "EVENT_LONGITUDE";
    /**
     * ID and TRANSITION are public so the receiving service can read those extras back; the
     * coordinate keys are private.
     */
    public static final String ID = "EVENT_GEOFENCE_ID";
    public static final String TRANSITION = "EVENT_TRANSITION";

    /**
     * These are this class's own transition codes, separate from the Google Geofence transition
     * constants.
     */
    public static final int GEOFENCE_ENTER = 0;
    public static final int GEOFENCE_EXIT = 1;

    public GeofenceEvent(int transitionType, double latitude, double longitude,
                         String geofenceId) {
        mLatitude = latitude;
        mLongitude = longitude;
        mGeofenceId = geofenceId;
        mTransitionType = transitionType;
    }

    private Intent asIntent(Context context) {
        Intent intent = new Intent(context, GeofenceIntentService.class);
        intent.putExtra(LATITUDE, mLatitude);
        intent.putExtra(LONGITUDE, mLongitude);
        intent.putExtra(TRANSITION, mTransitionType);
        intent.putExtra(ID, mGeofenceId);
        return intent;
    }

    public void send(Context context) {
        // Any exception from building or starting the service is only logged, so callers of send
        // never see a failed start.
        try {
            Intent intent = asIntent(context);
            LutLog.i(TAG, "starting geofence intent service");
            context.startService(intent);
            LutLog.i(TAG, "started geofence intent service");
        } catch (Exception e) {
            LutLog.e(TAG, "error starting geofence intent service", e);
        }
    }

}
