/*
 * Base receiver for broadcasts carrying several geofences. onReceive reads the count from the
 * "numGeofences" extra, parses each index from 0 to count minus one with
 * DraradexGeofenceEvent.fromLocation, and hands the list to the subclass's onGeofenceEvents. Any
 * exception, including one thrown by the subclass callback, is logged and swallowed.
 */
package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Draradex Geofence multiple broadcast event receiver
 */
public abstract class DraradexGeofenceEventsReceiver extends BroadcastReceiver {

    static final String TAG = DraradexGeofenceEventsReceiver.class.getSimpleName();

    protected abstract void onGeofenceEvents(Context context, List<DraradexGeofenceEvent> draradexGeofenceEvent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Location location = (intent != null) ? intent.getParcelableExtra("location") : null;

            if(location != null) {
                Bundle bundle = location.getExtras();

                if(bundle != null) {
                    String number = bundle.getString("numGeofences");

                    if((number != null) && (number.trim().length() > 0)) {
                        // A count that is not an integer throws NumberFormatException here and
                        // ends in the catch, so the subclass is not called; a zero or negative
                        // count also skips it.
                        int count = Integer.valueOf(number);

                        if(count > 0) {
                            List<DraradexGeofenceEvent> draradexGeofenceEvents = new ArrayList<DraradexGeofenceEvent>(count);

                            for(int i = 0; i < count; i++) {
                                DraradexGeofenceEvent draradexGeofenceEvent = DraradexGeofenceEvent.fromLocation(location, i);
                                // fromLocation returns null for an entry it cannot parse, and that
                                // null is added as is, so the list always has count elements but
                                // may hold nulls; for example, count 3 with a bad g_1 gives
                                // [event, null, event].
                                draradexGeofenceEvents.add(draradexGeofenceEvent);
                            }

                            onGeofenceEvents(context, draradexGeofenceEvents);
                        }
                    }
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, null, exception);
        }
    }
}
