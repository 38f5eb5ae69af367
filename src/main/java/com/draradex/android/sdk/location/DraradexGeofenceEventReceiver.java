/*
 * Base receiver for single geofence broadcasts: the final onReceive parses the intent through
 * DraradexGeofenceEvent.fromIntent and calls the subclass's onGeofenceEvent only when parsing
 * produced an event, so malformed broadcasts are dropped silently.
 */
package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Draradex Geofence broadcast event receiver
 */
public abstract class DraradexGeofenceEventReceiver extends BroadcastReceiver {

    protected abstract void onGeofenceEvent(Context context, DraradexGeofenceEvent draradexGeofenceEvent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        DraradexGeofenceEvent draradexGeofenceEvent = DraradexGeofenceEvent.fromIntent(intent);

        if(draradexGeofenceEvent != null) {
            onGeofenceEvent(context, draradexGeofenceEvent);
        }
    }
}
