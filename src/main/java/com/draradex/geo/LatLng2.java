/*
 * Plain serializable pair of boxed latitude and longitude in degrees, both null until assigned;
 * BoundingBox.center fills one.
 */
package com.draradex.geo;

import java.io.Serializable;

@SuppressWarnings("all")
public final class LatLng2 implements Serializable {
  public Double latitude;
  public Double longitude;
  
  
  @Override
  public final String toString() {
    return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
  }
}
