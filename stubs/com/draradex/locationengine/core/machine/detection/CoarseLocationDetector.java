// A stand-in for the com.draradex location engine's CoarseLocationDetector (not in the tree): on
// COARSE_LOCATION_DETECTION (message: the last fix, or null) it asks the GPS location data service
// for one fix newer than that and answers its owner with COARSE_LOCATION_DETECTION and the fix,
// or LOCATION_DETECTION_TIMEOUT when the service times out.
package com.draradex.locationengine.core.machine.detection;

import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.dataservice.LocationDataService;
import com.draradex.locationengine.geofence.GeofenceContext;

@SuppressWarnings("all")
public final class CoarseLocationDetector extends StateMachine<GeofenceContext> implements LocationDataService.LocationListener2, LocationDataService.UpdateTimeoutListener {
  LocationDataService service;
  LocationFix lastFix;
  
  
  public CoarseLocationDetector(final GeofenceContext context) {
    super(context);
    service = context.engine.locationDataService;
  }
  
  
  @Override
  protected final void handleStart(final StateMachine sender, final String signal, final Object message) {
    LocationDataService s = service;
    if ("COARSE_LOCATION_DETECTION".equals(signal) && s != null) {
      lastFix = (LocationFix) message;
      setTrigger(sender, signal);
      s.addUpdateTimeoutListener(this);
      s.addLocationListener(this);
    }
  }
  
  
  @Override
  protected final void handleEvent(final StateMachine sender, final String signal, final Object message) {
    // one request at a time: a repeated request while waiting is covered by the pending one
  }
  
  
  final void finish(final String signal, final LocationFix fix) {
    StateMachine o = owner;
    LocationDataService s = service;
    if (s != null) {
      s.removeLocationListener(this);
      s.removeUpdateTimeoutListener(this);
    }
    setTrigger(null, null);
    if (o != null) {
      o.send(this, signal, fix);
    }
  }
  
  
  @Override
  public final void onLocationChanged(final LocationFix location) {
    LocationFix last = lastFix;
    if (trigger != null && location != null && (last == null || location.time > last.time)) {
      finish("COARSE_LOCATION_DETECTION", location);
    }
  }
  
  
  @Override
  public final void onLocationUpdateTimeout() {
    if (trigger != null) {
      finish("LOCATION_DETECTION_TIMEOUT", null);
    }
  }
  
  
  @Override
  protected final void release() {
    LocationDataService s = service;
    if (s != null) {
      s.removeLocationListener(this);
      s.removeUpdateTimeoutListener(this);
      service = null;
    }
    lastFix = null;
  }
}
