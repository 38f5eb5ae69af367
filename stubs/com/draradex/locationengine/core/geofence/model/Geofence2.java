// A stand-in for the com.draradex location engine's Geofence2 (not in the tree): one circular
// geofence (centre, radius in metres) of one app, with the state the geofence data service keeps
// on it for the last fix.
package com.draradex.locationengine.core.geofence.model;

@SuppressWarnings("all")
public final class Geofence2 {
  public final String id;
  public double latitude;
  public double longitude;
  public int radius;
  public String packageName;
  /** The geofences of an app are tagged with its package name. */
  public String tag;
  /** The breach computed for the last fix. */
  public GeofenceBreach lastBreach;
  /** The last fix brought it into the ingress set. */
  public boolean ingressed;
  /** The last fix took it out of the ingress set. */
  public boolean egressed;
  
  
  public Geofence2(final String id, final double latitude, final double longitude, final int radius) {
    super();
    this.id = id;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
  }
  
  
  public final ClusterKey getKey() {
    return new ClusterKey(id, packageName);
  }
  
  
  /** True when this geofence is not at the same place with the same radius as the other. */
  public final boolean differsFrom(final Geofence2 other) {
    return other == null || latitude != other.latitude || longitude != other.longitude || radius != other.radius;
  }
  
  
  /** Copies centre and radius into the stored geofence of the same key; false when nothing changes. */
  public final boolean canUpdate(final Geofence2 stored) {
    if (stored == null || stored == this || !getKey().equals(stored.getKey()) || !differsFrom(stored)) {
      return false;
    }
    stored.latitude = latitude;
    stored.longitude = longitude;
    stored.radius = radius;
    return true;
  }
  
  
  @Override
  public final String toString() {
    return "Geofence2 [id=" + id + ", packageName=" + packageName + ", latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius + "]";
  }
}
