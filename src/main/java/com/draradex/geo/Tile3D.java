/*
 * Serializable tile address: column x, row y and zoom level z, as filled in by TileMath.toTile.
 */
package com.draradex.geo;

import java.io.Serializable;

@SuppressWarnings("all")
public final class Tile3D implements Serializable {
  public int x;
  public int y;
  public int z;
  
  
  @Override
  public final String toString() {
    return "Tile3D [x=" + x + ", y=" + y + ", z=" + z + "]";
  }
}
