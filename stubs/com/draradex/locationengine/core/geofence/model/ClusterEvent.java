// A stand-in for the com.draradex location engine's ClusterEvent (not in the tree): the fix that
// decided one or more geofence breaches ("ingress", "egress" or "passive"), with those breaches.
// It is a LocationFix, so the providers take it through their location updates.
package com.draradex.locationengine.core.geofence.model;

import com.draradex.locationengine.core.location.LocationFix;

import java.util.LinkedList;

@SuppressWarnings("all")
public class ClusterEvent extends LocationFix {
  /** "ingress", "egress" or "passive". */
  public String type;
  /** Passed on to the receiving apps as the "context" extra: the event's type. */
  public String context;
  public LinkedList<GeofenceBreach> breaches;
  
  
  public ClusterEvent(final LocationFix location) {
    super();
    if (location != null) {
      time = location.time;
      provider = location.provider;
      latitude = location.latitude;
      longitude = location.longitude;
      altitude = location.altitude;
      speed = location.speed;
      bearing = location.bearing;
      accuracy = location.accuracy;
      elapsedRealtimeNanos = location.elapsedRealtimeNanos;
      age = location.age;
    }
  }
}
