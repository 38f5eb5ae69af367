/*
 * Keeps a latitude/longitude rectangle as four boxed edges that start null and are all set by the
 * first extend call, then widened one point at a time. TileMath.boundingBoxAround builds boxes
 * this way. center projects two corners to Mercator pixels at zoom 14 and turns their midpoint
 * back into degrees.
 */
package com.draradex.geo;

@SuppressWarnings("all")
public final class BoundingBox {
  /**
   * Null until the first extend, which assigns all four edges together.
   */
  private Double left;
  private Double bottom;
  private Double right;
  private Double top;
  
  public BoundingBox() {
    super();
  }
  
  public BoundingBox(final BoundingBox b) {
    super();
    left = b.left;
    bottom = b.bottom;
    right = b.right;
    top = b.top;
  }
  
  
  /**
   * Needs a box that has been extended at least once, since the Double edges are unboxed here. The
   * midpoint is taken in projected pixels, so its latitude is not the plain average of top and
   * bottom.
   */
  public final LatLng2 center() {
    // pixel space at zoom level 14 spans 4194304 pixels per axis
    PixelCoords topLeftMax = TileMath.toPixelCoords(top, left, 14);
    PixelCoords bottomRightMax = TileMath.toPixelCoords(bottom, right, 14);
    // Integer division drops a half pixel when the span is odd.
    PixelCoords centerBox = new PixelCoords(topLeftMax.x + (bottomRightMax.x - topLeftMax.x) / 2, topLeftMax.y + (bottomRightMax.y - topLeftMax.y) / 2);

    int x = centerBox.x;
    int y = centerBox.y;

    double xMin = TileMath.clamp(x, 0, 4194303);
    double xEx = xMin / 4194304;
    // Maps the pixel column back to a fraction of the world width; for example, column 2097152
    // gives xEx 0.5 and longitude 0.
    double longitude = (xEx - 0.5);

    double yMin = TileMath.clamp(y, 0, 4194303);
    double yEx = yMin / 4194304;
    double latitude = (0.5 - yEx);

    LatLng2 latLng = new LatLng2();

    // Inverse Mercator: a latitude fraction of 0 gives atan(1) = π/4, and 90 − 360·(π/4)/π = 0
    // degrees.
    latLng.latitude = (90 - 360 * Math.atan(Math.exp(-latitude * 2 * Math.PI)) / Math.PI);
    latLng.longitude = (360 * longitude);

    return latLng;
  }
  
  
  public final void extend(final Double latitude, final Double longitude) {
    // On the first point, every edge collapses onto that point.
    if (left == null && bottom == null && right == null && top == null) {
      right = longitude;
      left = longitude;
      top = latitude;
      bottom = latitude;
      return;
    }

    // An else-if is enough because bottom never exceeds top, so a point can lie outside on only
    // one side.
    if (latitude < bottom) {
      bottom = latitude;
    } else if (latitude > top) {
      top = latitude;
    }

    if (longitude < left) {
      left = longitude;
    } else if (longitude > right) {
      right = longitude;
    }
  }
  
  
  @Override
  public final boolean equals(final Object o) {
    if (o instanceof BoundingBox) {
      BoundingBox box = (BoundingBox) o;
      // Uses Double.equals, so 0.0 and -0.0 count as different and NaN equals NaN.
      return top.equals(box.top) && left.equals(box.left) && bottom.equals(box.bottom) && right.equals(box.right);
    }
    return false;
  }
  
  
  @Override
  public final String toString() {
    return "BoundingBox [top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + "]";
  }
}
