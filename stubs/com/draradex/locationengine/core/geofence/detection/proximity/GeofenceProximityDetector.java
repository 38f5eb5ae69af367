// A stand-in for the com.draradex location engine's GeofenceProximityDetector (not in the tree): on
// GEOFENCE_PROXIMITY with a fix (or null for the geofence data service's current fix) it answers
// the sender with GEOFENCE_PROXIMITY and the breaches of the geofences nearest that fix, nearest
// edge first (an empty list when there is no fix).
package com.draradex.locationengine.core.geofence.detection.proximity;

import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.geofence.dataservice.GeofenceDataService;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class GeofenceProximityDetector extends StateMachine<Object> {
  GeofenceDataService dataService;
  
  
  public GeofenceProximityDetector(final GeofenceContext context) {
    super(context);
    dataService = context.dataService;
  }
  
  
  @Override
  protected final void handleStart(final StateMachine sender, final String signal, final Object message) {
    GeofenceDataService d = dataService;
    if ("GEOFENCE_PROXIMITY".equals(signal) && d != null && sender != null) {
      LocationFix fix = message != null ? (LocationFix) message : d.currentLocation;
      List<GeofenceBreach> breaches = fix != null ? d.getBreachesNear(fix) : null;
      sender.send(this, signal, breaches != null ? breaches : new ArrayList<GeofenceBreach>());
    }
  }
  
  
  @Override
  protected final void handleEvent(final StateMachine sender, final String signal, final Object message) {
    handleStart(sender, signal, message);
  }
  
  
  @Override
  protected final void release() {
    dataService = null;
  }
}
