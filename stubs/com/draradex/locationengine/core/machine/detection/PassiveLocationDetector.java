// A stand-in for the com.draradex location engine's PassiveLocationDetector (not in the tree):
// PASSIVE_LOCATION_DETECTION with true makes it listen to the passive location data service for
// the machine that sent it, and hand each passive fix to that machine as PASSIVE_LOCATION_DETECTION;
// with false it stops listening.
package com.draradex.locationengine.core.machine.detection;

import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.dataservice.PassiveLocationDataService;
import com.draradex.locationengine.geofence.GeofenceContext;

@SuppressWarnings("all")
public final class PassiveLocationDetector extends StateMachine<GeofenceContext> implements PassiveLocationDataService.PassiveLocationListener {
  PassiveLocationDataService service;
  
  
  public PassiveLocationDetector(final GeofenceContext context) {
    super(context);
    service = context.engine.passiveLocationDataService;
  }
  
  
  @Override
  protected final void handleStart(final StateMachine sender, final String signal, final Object message) {
    PassiveLocationDataService s = service;
    if ("PASSIVE_LOCATION_DETECTION".equals(signal) && Boolean.TRUE.equals(message) && s != null) {
      setTrigger(sender, signal);
      s.addLocationListener(this);
    }
  }
  
  
  @Override
  protected final void handleEvent(final StateMachine sender, final String signal, final Object message) {
    PassiveLocationDataService s = service;
    if ("PASSIVE_LOCATION_DETECTION".equals(signal) && Boolean.FALSE.equals(message)) {
      if (s != null) {
        s.removeLocationListener(this);
      }
      setTrigger(null, null);
    }
  }
  
  
  @Override
  public final void onPassiveLocationChanged(final LocationFix location) {
    StateMachine o = owner;
    if (o != null && location != null) {
      o.send(this, "PASSIVE_LOCATION_DETECTION", location);
    }
  }
  
  
  @Override
  protected final void release() {
    PassiveLocationDataService s = service;
    if (s != null) {
      s.removeLocationListener(this);
      service = null;
    }
  }
}
