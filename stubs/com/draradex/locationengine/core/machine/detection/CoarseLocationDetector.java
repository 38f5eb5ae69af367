// A stand-in for the com.draradex location engine's CoarseLocationDetector (not in the tree): on
// COARSE_LOCATION_DETECTION (message: the last fix, or null) it asks the GPS location data service
// for one fix newer than that and answers its owner with COARSE_LOCATION_DETECTION and the fix,
// or LOCATION_DETECTION_TIMEOUT when the service times out.
package com.draradex.locationengine.core.machine.detection;

import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.dataservice.LocationDataService;
import com.draradex.locationengine.geofence.GeofenceContext;

@SuppressWarnings("all")
public final class CoarseLocationDetector extends SingleFixDetector implements LocationDataService.LocationListener2, LocationDataService.UpdateTimeoutListener {
  LocationDataService service;
  
  
  public CoarseLocationDetector(final GeofenceContext context) {
    super(context, "COARSE_LOCATION_DETECTION", "LOCATION_DETECTION_TIMEOUT");
    service = context.engine.locationDataService;
  }
  
  
  @Override
  final boolean hasService() {
    return service != null;
  }
  
  
  @Override
  final void addListeners() {
    LocationDataService s = service;
    if (s != null) {
      s.addUpdateTimeoutListener(this);
      s.addLocationListener(this);
    }
  }
  
  
  @Override
  final void removeListeners() {
    LocationDataService s = service;
    if (s != null) {
      s.removeLocationListener(this);
      s.removeUpdateTimeoutListener(this);
    }
  }
  
  
  @Override
  final void dropService() {
    service = null;
  }
  
  
  @Override
  public final void onLocationChanged(final LocationFix location) {
    onFix(location);
  }
  
  
  @Override
  public final void onLocationUpdateTimeout() {
    onTimeout();
  }
}
