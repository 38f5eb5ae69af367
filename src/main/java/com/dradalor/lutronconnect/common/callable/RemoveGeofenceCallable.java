/*
 * Removes the geofence stored for one system through the geofencing helper. The system's numeric
 * ID serves as the geofence key.
 */
package com.dradalor.lutronconnect.common.callable;

import android.content.Context;

import com.dradalor.geofencing.geofence.DraraDexGeofenceHelper;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class RemoveGeofenceCallable implements TimedCallable<Void> {

    private final Context mContext;
    private SystemGeofence mSystemGeofence;

    public RemoveGeofenceCallable(final Context context, final SystemGeofence systemGeofence) {
        mContext = context;
        mSystemGeofence =systemGeofence;

    }

    @Override
    public void setParams(final List objects) {

    }

    @Override
    public Void call() throws Exception {

        DraraDexGeofenceHelper geofenceHelper = new DraraDexGeofenceHelper(mContext);
        // The key is the decimal text of the system ID; for example, ID 42 removes the geofence
        // named "42".
        geofenceHelper.removeGeofence(Integer.toString(mSystemGeofence.getSystemId()));
        return null;
    }


    @Override
    public int getTimeout() {
        // 5000 ms, a shorter limit than the 30-second callables in this package.
        return 5000;
    }

}
