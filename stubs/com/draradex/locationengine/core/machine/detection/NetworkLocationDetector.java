// A stand-in for the com.draradex location engine's NetworkLocationDetector (not in the tree): on
// NETWORK_LOCATION_DETECTION (message: the last fix, or null) it asks the network location data
// service for one fix newer than that and answers its owner with NETWORK_LOCATION_DETECTION and the
// fix, or NETWORK_LOCATION_DETECTION_TIMEOUT when the service times out.
package com.draradex.locationengine.core.machine.detection;

import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;
import com.draradex.locationengine.geofence.GeofenceContext;

@SuppressWarnings("all")
public final class NetworkLocationDetector extends StateMachine<GeofenceContext> implements NetworkLocationDataService.NetworkLocationListener, NetworkLocationDataService.NetworkTimeoutListener {
  NetworkLocationDataService service;
  LocationFix lastFix;
  
  
  public NetworkLocationDetector(final GeofenceContext context) {
    super(context);
    service = context.engine.networkLocationDataService;
  }
  
  
  @Override
  protected final void handleStart(final StateMachine sender, final String signal, final Object message) {
    NetworkLocationDataService s = service;
    if ("NETWORK_LOCATION_DETECTION".equals(signal) && s != null) {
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
    NetworkLocationDataService s = service;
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
  public final void onNetworkLocationChanged(final LocationFix location) {
    LocationFix last = lastFix;
    if (trigger != null && location != null && (last == null || location.time > last.time)) {
      finish("NETWORK_LOCATION_DETECTION", location);
    }
  }
  
  
  @Override
  public final void onNetworkLocationUpdateTimeout() {
    if (trigger != null) {
      finish("NETWORK_LOCATION_DETECTION_TIMEOUT", null);
    }
  }
  
  
  @Override
  protected final void release() {
    NetworkLocationDataService s = service;
    if (s != null) {
      s.removeLocationListener(this);
      s.removeUpdateTimeoutListener(this);
      service = null;
    }
    lastFix = null;
  }
}
