/*
 * Registers one geofence for a system from the latitude, longitude and radius held by the given
 * SystemGeofence, and reports a five-second timeout.
 */
package com.dradalor.lutronconnect.common.callable;

import android.content.Context;

import com.dradalor.geofencing.geofence.DraraDexGeofenceHelper;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class AddGeofenceCallable implements TimedCallable<Void> {

    private final Context mContext;
    private final SystemGeofence mSystemGeofence;

    public AddGeofenceCallable(Context context, SystemGeofence systemGeofence) {
        // Keeping the application context instead of the passed one avoids holding a shorter-lived
        // context while the task waits to run.
        mContext = context.getApplicationContext();
        mSystemGeofence = systemGeofence;
    }

    @Override
    public Void call() throws Exception {
        // String concatenation turns the numeric system id into the geofence id, e.g. id 42 gives
        // "42", and the radius is narrowed to float.
        new DraraDexGeofenceHelper(mContext).addGeofence("" + mSystemGeofence.getSystemId(),
                mSystemGeofence.getLatitude(),mSystemGeofence.getLongitude(),(float)mSystemGeofence.getRadius());
        return null;
    }

    @Override
    public void setParams(List list) {

    }

    @Override
    public int getTimeout() {
        return 5 * 1000;
    }
}
