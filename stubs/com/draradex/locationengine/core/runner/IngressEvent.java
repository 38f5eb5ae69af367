// A stand-in for the com.draradex location engine's IngressEvent (not in the tree): the engine's report
// that the device entered a geofence, as handed to the callbacks registered for it.
package com.draradex.locationengine.core.runner;

import com.draradex.locationengine.core.location.LocationFix;

@SuppressWarnings("all")
public final class IngressEvent {
  public final String geofenceKey;
  public final LocationFix location;
  public final long time;
  
  
  public IngressEvent(final String geofenceKey, final LocationFix location, final long time) {
    super();
    this.geofenceKey = geofenceKey;
    this.location = location;
    this.time = time;
  }
}
