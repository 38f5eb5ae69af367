// A stand-in for the com.draradex location engine's ClusterKey (not in the tree): the key of a
// geofence, its id together with the package of the app that registered it.
package com.draradex.locationengine.core.geofence.model;

@SuppressWarnings("all")
public final class ClusterKey {
  public final String id;
  public final String packageName;
  
  
  public ClusterKey(final String id, final String packageName) {
    super();
    this.id = id;
    this.packageName = packageName;
  }
  
  
  @Override
  public final boolean equals(final Object o) {
    if (!(o instanceof ClusterKey)) {
      return false;
    }
    ClusterKey k = (ClusterKey) o;
    return (id == null ? k.id == null : id.equals(k.id)) && (packageName == null ? k.packageName == null : packageName.equals(k.packageName));
  }
  
  
  @Override
  public final int hashCode() {
    return (id == null ? 0 : id.hashCode()) * 31 + (packageName == null ? 0 : packageName.hashCode());
  }
  
  
  @Override
  public final String toString() {
    return id + "@" + packageName;
  }
}
