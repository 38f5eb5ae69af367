/*
 * Debounces geofence transitions. Each valid intent cancels any pending timer and starts a new
 * 15-second one, and only the intent whose timer runs out is rebroadcast in-process with the
 * action com.dradalor.geofencing.GEOFENCE_EVENT and the same extras. The timer is static, so a
 * single pending event is shared by every instance in the process, whatever its geofence id.
 * Intents without a geofence id stop the service, and transition values other than 0 or 1 are
 * passed over.
 */
package com.dradalor.geofencing.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dradalor.logginglib.LutLog;

import java.util.Timer;
import java.util.TimerTask;

public class GeofenceIntentService extends NonStickyNonStopIntentService {
    private static final String TAG = GeofenceIntentService.class.getSimpleName();

    /**
     * Null when no event is pending; it is set in onHandleIntent and cleared by the task after its
     * broadcast.
     */
    @Nullable
    private static Timer sThresholdTimer;

    public GeofenceIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    protected void onHandleIntent(final Intent geofenceTransition) {
        Log.d(TAG, "onHandleIntent");
        String geofenceId = geofenceTransition.getStringExtra("EVENT_GEOFENCE_ID");
        if (geofenceId == null) {
            Log.i(TAG, "got a geofence event without the LutGeofence ID; stopping");
            this.stopSelf();
            return;
        }

        // 0 = enter, 1 = exit
        int transition = geofenceTransition.getIntExtra("EVENT_TRANSITION", -1);
        if (transition == 0 || transition == 1) {

            // if it follows another event too soon, we reset the timer
            // if this is an Exit, but there is no associated Enter, we process the exit anyway
            if (sThresholdTimer != null) {
                Log.d(TAG, "going to cancel old timer - an event occurred too recently. new event: " + (transition == 0 ? "ENTER" : "EXIT"));
                // Example: an enter arrives at 0 s and an exit at 10 s; the enter's task is
                // cancelled here, and only the exit is broadcast, at 25 s.
                sThresholdTimer.cancel();
                sThresholdTimer.purge();
                sThresholdTimer = null;
            }
            Log.d(TAG, "going to schedule timer for GeofenceTransition: " + (transition == 0 ? "ENTER" : "EXIT"));
            sThresholdTimer = new Timer();
            // The task runs after 15000 ms on the Timer's own background thread, not on the thread
            // handling the intent.
            sThresholdTimer.schedule(getTask(geofenceTransition), 15 * 1000);

            if (sThresholdTimer == null) {
                Log.d(TAG, "service has nothing to do, going to stop");
                this.stopSelf();
            }
        }
    }

    private TimerTask getTask(final Intent geofenceTransition) {
        return new TimerTask() {
            @Override
            public void run() {
                int transition = geofenceTransition.getIntExtra(
                        "EVENT_TRANSITION", -1);
                Log.d(TAG, "task running for: " + (transition == 0 ? "ENTER" : "EXIT"));
                handleGeofenceConnection(geofenceTransition);
                sThresholdTimer = null;
            }
        };
    }

    private void handleGeofenceConnection(Intent geofenceTransition) {
        Log.i(TAG, "handleGeofenceConnection");

        Intent geofenceEvent = new Intent("com.dradalor.geofencing.GEOFENCE_EVENT");

        // Copying the extras keeps the EVENT_GEOFENCE_ID and EVENT_TRANSITION keys for receivers
        // of the new action.
        geofenceEvent.replaceExtras(geofenceTransition);
        boolean result = LocalBroadcastManager.getInstance(GeofenceIntentService.this)
                .sendBroadcast(geofenceEvent);
        // sendBroadcast returns false when no receiver is registered for the action; the event is
        // then lost and only logged.
        if (result) {
            LutLog.i(TAG, "Sent broadcast of geofence event");
        } else {
            LutLog.e(TAG, "Failed to send broadcast of geofence event");
        }

    }
}
