// A stand-in for the com.draradex location engine's GeofenceEngineService (not in the tree): the
// geofence service the apk's controller runs, checking the geofences once a minute between moves.
package com.draradex.locationengine.apklib.geofence;

import com.draradex.locationengine.geofence.GeofenceService;

@SuppressWarnings("all")
public final class GeofenceEngineService extends GeofenceService {
  public static final long UPDATE_INTERVAL = 60000L;
  
  
  public GeofenceEngineService() {
    super(UPDATE_INTERVAL);
  }
}
