// A stand-in for the com.draradex location engine's NetworkLocationDetector (not in the tree): on
// NETWORK_LOCATION_DETECTION (message: the last fix, or null) it asks the network location data
// service for one fix newer than that and answers its owner with NETWORK_LOCATION_DETECTION and the
// fix, or NETWORK_LOCATION_DETECTION_TIMEOUT when the service times out.
package com.draradex.locationengine.core.machine.detection;

import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;
import com.draradex.locationengine.geofence.GeofenceContext;

@SuppressWarnings("all")
public final class NetworkLocationDetector extends SingleFixDetector implements NetworkLocationDataService.NetworkLocationListener, NetworkLocationDataService.NetworkTimeoutListener {
  NetworkLocationDataService service;
  
  
  public NetworkLocationDetector(final GeofenceContext context) {
    super(context, "NETWORK_LOCATION_DETECTION", "NETWORK_LOCATION_DETECTION_TIMEOUT");
    service = context.engine.networkLocationDataService;
  }
  
  
  @Override
  final boolean hasService() {
    return service != null;
  }
  
  
  @Override
  final void addListeners() {
    NetworkLocationDataService s = service;
    if (s != null) {
      s.addUpdateTimeoutListener(this);
      s.addLocationListener(this);
    }
  }
  
  
  @Override
  final void removeListeners() {
    NetworkLocationDataService s = service;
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
  public final void onNetworkLocationChanged(final LocationFix location) {
    onFix(location);
  }
  
  
  @Override
  public final void onNetworkLocationUpdateTimeout() {
    onTimeout();
  }
}
