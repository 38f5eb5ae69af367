// A stand-in for the com.draradex location engine's PixelCoords (not in the tree): a Mercator pixel
// position, as TileMath.toPixelCoords fills it and BoundingBox.center reads it.
package com.draradex.geo;

import java.io.Serializable;

@SuppressWarnings("all")
public final class PixelCoords implements Serializable {
  public int x;
  public int y;
  
  
  public PixelCoords() {
    super();
  }
  
  
  public PixelCoords(final int x, final int y) {
    super();
    this.x = x;
    this.y = y;
  }
  
  
  @Override
  public final String toString() {
    return "PixelCoords [x=" + x + ", y=" + y + "]";
  }
}
