// A stand-in for the com.draradex location engine's GeofenceBreach (not in the tree): where a fix
// lies against one geofence. The ingress and egress factors scale the fix's accuracy into the
// margins: the fix counts as ingressing when its distance to the centre plus accuracy x ingress
// factor is inside the radius, and as egressing when the distance minus accuracy x egress factor
// is outside it.
package com.draradex.locationengine.core.geofence.model;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.core.location.LocationFix;

@SuppressWarnings("all")
public final class GeofenceBreach {
  public static final int TRANSITION_ENTER = 1;
  public static final int TRANSITION_EXIT = 2;
  public static final int TRANSITION_DWELL = 4;
  
  public final Geofence2 geofence;
  public final LocationFix location;
  /** Distance from the fix to the centre, in metres. */
  public final double distance;
  /** Distance from the fix to the edge: positive inside, negative outside. */
  public final double boundaryDistance;
  /** The radius a fix must come within to ingress. */
  public final double ingressRadius;
  public final boolean inside;
  public final boolean ingressing;
  public final boolean egressing;
  /** How far inside the ingress radius the fix lies; 0 when it is not. */
  public final double dwell;
  /** Ascending by distance to the edge: the nearest edge first. */
  public final double sortKey;
  public final int transitionType;
  public final long arrivalTime;
  
  
  public GeofenceBreach(final Geofence2 geofence, final LocationFix location, final double ingressFactor, final double egressFactor) {
    super();
    this.geofence = geofence;
    this.location = location;
    double accuracy = location != null ? Math.max(0.0, location.accuracy) : 0.0;
    distance = location != null ? TileMath.distanceMeters(geofence.latitude, geofence.longitude, location.latitude, location.longitude) : Double.MAX_VALUE;
    boundaryDistance = geofence.radius - distance;
    ingressRadius = Math.max(0.0, geofence.radius - accuracy * ingressFactor);
    inside = distance <= geofence.radius;
    ingressing = location != null && distance < ingressRadius;
    egressing = location != null && distance - accuracy * egressFactor > geofence.radius;
    dwell = ingressing ? ingressRadius - distance : 0.0;
    sortKey = Math.abs(boundaryDistance);
    transitionType = ingressing ? TRANSITION_ENTER : egressing ? TRANSITION_EXIT : TRANSITION_DWELL;
    arrivalTime = location != null ? location.time : System.currentTimeMillis();
  }
  
  
  @Override
  public final String toString() {
    return "GeofenceBreach [geofence=" + geofence.id + ", distance=" + distance + ", ingressing=" + ingressing + ", egressing=" + egressing + "]";
  }
}
