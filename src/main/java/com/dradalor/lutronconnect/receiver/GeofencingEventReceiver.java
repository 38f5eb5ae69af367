/*
 * Forwards a geofencing broadcast to GeofenceTransitionService by copying the received intent's
 * extras into an explicit service intent.
 */
package com.dradalor.lutronconnect.receiver;

import android.content.Context;
import android.content.Intent;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.service.GeofenceTransitionService;

public class GeofencingEventReceiver extends BaseReceiver {
    private static final String LOGGER_TAG = GeofencingEventReceiver.class.getSimpleName();
    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        AppLog.i(LOGGER_TAG, "received intent, starting transition service");
        Intent i = new Intent(context, GeofenceTransitionService.class);
        // replaceExtras copies only the extras, which carry the geofencing data; the original
        // action is not carried over.
        i.replaceExtras(intent);
        context.startService(i);
    }
}
