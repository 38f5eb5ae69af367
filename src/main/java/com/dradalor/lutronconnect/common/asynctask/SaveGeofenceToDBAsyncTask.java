/*
 * Inserts one SystemGeofence into the database on a worker thread; only the first argument to
 * execute is saved and a null one is skipped.
 */
package com.dradalor.lutronconnect.common.asynctask;

import com.dradalor.lutronconnect.model.SystemGeofence;

public class SaveGeofenceToDBAsyncTask extends AbstractBaseAsyncTask<SystemGeofence, Void, Void> {

    public SaveGeofenceToDBAsyncTask() {
        super();
    }

    @Override
    protected Void background(SystemGeofence... systemGeofences) {
        SystemGeofence geofence = systemGeofences[0];

        if (geofence != null) {
            geofence.insert();
        }
        return null;
    }
}
