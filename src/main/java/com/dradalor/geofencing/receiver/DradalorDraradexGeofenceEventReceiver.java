/*
 * Receives Draradex SDK geofence callbacks, converts each into a GeofenceEvent and sends it,
 * unless GeofencingPreferences says the event should be skipped. The skip test passes when the
 * stored flag is set or when the stored start time is still ahead of the elapsed-realtime clock.
 * On a pass both settings are reset; an enter is then dropped, while an exit is sent as usual.
 */
package com.dradalor.geofencing.receiver;

import android.content.Context;
import android.os.SystemClock;

import com.dradalor.geofencing.geofence.GeofenceEvent;
import com.dradalor.geofencing.persistence.GeofencingPreferences;
import com.dradalor.logginglib.LutLog;
import com.draradex.android.sdk.location.DraradexGeofenceEvent;
import com.draradex.android.sdk.location.DraradexGeofenceEventReceiver;

/**
 * Turns Draradex geofence callbacks into GeofenceEvent messages (0 for enter, 1 for exit). It may
 * drop the first enter after a geofence is set up.
 */
public class DradalorDraradexGeofenceEventReceiver extends DraradexGeofenceEventReceiver {
    public static final String TAG = DradalorDraradexGeofenceEventReceiver.class.getSimpleName();

    @Override
    protected void onGeofenceEvent(Context context, DraradexGeofenceEvent event) {
        if (event != null) {
            // 0 = enter, 1 = exit
            GeofenceEvent geofenceEvent = new GeofenceEvent(
                    event.isIngress() ? 0 : 1,
                    event.getLatitude(),
                    event.getLongitude(),
                    event.getGeofenceId());

            LutLog.i(TAG, "got geofence event for " +
                    (event.isIngress() ? "ENTER" : "EXIT"));
            // The reset happens for exits too, so an exit that arrives first uses up the ignore
            // settings and a later enter is sent.
            if (checkIgnoreFlags(context, event.getGeofenceId())) {
                GeofencingPreferences.getInstance().setIgnoreFirstEvent(context, event.getGeofenceId(),false);
                GeofencingPreferences.getInstance().setTimeToBeginHandlingGeofenceEvents(context, event.getGeofenceId(),0);
                if (event.isIngress()) {
                    LutLog.d(TAG, "Ignoring first event");
                    return;
                }
            }

            LutLog.i(TAG, "sending geofence event " +
                    (event.isIngress() ? "ENTER" : "EXIT"));
            geofenceEvent.send(context);
        } else {
            LutLog.e(TAG, "event is null!?!?!??");
        }
    }

    /**
     * Example: with a start time of 60000 and elapsedRealtime at 45000 this gives true; once
     * elapsedRealtime passes 60000, or with the default 0, only the flag matters.
     */
    private boolean checkIgnoreFlags(Context context, String geofenceId) {
        return GeofencingPreferences.getInstance()
                .shouldIgnoreFirstEvent(context, geofenceId)
                || SystemClock.elapsedRealtime() <
                GeofencingPreferences.getInstance().getTimeToBeginHandlingGeofenceEvents(context, geofenceId);
    }
}
