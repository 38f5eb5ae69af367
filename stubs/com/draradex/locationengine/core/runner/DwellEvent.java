// A stand-in for the com.draradex location engine's DwellEvent (not in the tree): the engine's report
// that the device dwelled in a geofence, as handed to the callbacks registered for it.
package com.draradex.locationengine.core.runner;

import com.draradex.locationengine.core.location.LocationFix;

@SuppressWarnings("all")
public final class DwellEvent {
  public final String geofenceKey;
  public final LocationFix location;
  public final long time;
  
  
  public DwellEvent(final String geofenceKey, final LocationFix location, final long time) {
    super();
    this.geofenceKey = geofenceKey;
    this.location = location;
    this.time = time;
  }
}
