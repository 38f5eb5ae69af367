// A stand-in for the com.draradex location engine's Cluster (not in the tree): the fixes the
// geofence service took in one stretch, with their bounds and the distances between them.
package com.draradex.locationengine.engine.geofence.model;

import com.draradex.geo.BoundingBox;
import com.draradex.locationengine.core.location.LocationFix;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class Cluster {
  public long time;
  public BoundingBox bounds;
  public final List<LocationFix> locations = new ArrayList<LocationFix>();
  public double maxDistance;
  public double minDistance = Double.MAX_VALUE;
  public double totalDistance;
  
  
  public Cluster() {
    super();
  }
  
  
  /** A snapshot of another cluster: its time, bounds and fixes. */
  public Cluster(final Cluster other) {
    super();
    time = other.time;
    bounds = other.bounds;
    locations.addAll(other.locations);
    maxDistance = other.maxDistance;
    minDistance = other.minDistance;
    totalDistance = other.totalDistance;
  }
  
  
  public final int size() {
    return locations.size();
  }
  
  
  /** Mean latitude of the fixes. */
  public final double getLatitude() {
    double sum = 0;
    for (LocationFix fix : locations) {
      sum += fix.latitude;
    }
    return locations.isEmpty() ? 0 : sum / locations.size();
  }
  
  
  /** Mean longitude of the fixes. */
  public final double getLongitude() {
    double sum = 0;
    for (LocationFix fix : locations) {
      sum += fix.longitude;
    }
    return locations.isEmpty() ? 0 : sum / locations.size();
  }
}
