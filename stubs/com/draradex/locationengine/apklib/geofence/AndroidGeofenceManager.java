// A stand-in for the com.draradex location engine's AndroidGeofenceManager (not in the tree): the
// one geofence store of the application, shared by every geofence controller in the process.
package com.draradex.locationengine.apklib.geofence;

import android.content.Context;

import com.draradex.locationengine.geofence.GeofenceManager;

@SuppressWarnings("all")
public final class AndroidGeofenceManager extends GeofenceManager {
  static AndroidGeofenceManager instance;
  
  
  private AndroidGeofenceManager() {
    super();
  }
  
  
  public static synchronized AndroidGeofenceManager getInstance(final Context context) {
    if (instance == null) {
      instance = new AndroidGeofenceManager();
    }
    return instance;
  }
}
