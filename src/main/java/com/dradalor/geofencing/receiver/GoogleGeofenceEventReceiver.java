/*
 * Handles Play services geofencing broadcasts by decoding the intent with
 * GeofencingEvent.fromIntent. It then sends one GeofenceEvent per triggering geofence, and every
 * one carries the same transition code and triggering location. Error events and dwell transitions
 * are only logged, and any transition other than enter is coded as 1.
 */
package com.dradalor.geofencing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dradalor.geofencing.geofence.GeofenceEvent;

public class GoogleGeofenceEventReceiver extends BroadcastReceiver {
    private static final String TAG = GoogleGeofenceEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored silently, with nothing logged or sent.
        if (intent != null) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event.hasError()) {
                Log.d(TAG, "GeofencingEvent error: " + event.getErrorCode());
            } else {
                if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {
                    Log.d(TAG, "GeofenceTransition DWELL");
                    // check if we can/should/should-it handle this case
                } else {
                    // 0 = enter, 1 = exit
                    int transition = (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) ?
                            0 : 1;
                    Location location = event.getTriggeringLocation();
                    // Two geofences triggered together produce two events that differ only in
                    // their request id.
                    for (Geofence geofence : event.getTriggeringGeofences()) {
                        new GeofenceEvent(transition, location.getLatitude(), location.getLongitude(),
                                geofence.getRequestId()).send(context);
                    }
                }
            }
        }
    }
}
