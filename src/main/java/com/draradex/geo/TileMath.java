/*
 * Geographic helpers on a sphere: great-circle distance, a box around a point, and the Mercator
 * chain from degrees to pixels, tile indices and quadkey strings. toQuadKey calls toTile, which
 * calls toPixelCoords, and tileToQuadKey turns the tile's bits into digits. clamp is shared by
 * these methods and by BoundingBox.center.
 */
package com.draradex.geo;

@SuppressWarnings("all")
public final class TileMath {
  /**
   * Returns -1 when any coordinate is outside ±90/±180, so a negative result marks bad input.
   * Example: two equator points one degree of longitude apart give sinB = sin(0.5°) ≈ 0.0087265
   * and about 111,226 m.
   */
  public static double distanceMeters(final double latitudeInDegrees1, final double longitudeInDegrees1, final double latitudeInDegrees2, final double longitudeInDegrees2) {
    double distance;
    
    if (Math.abs(latitudeInDegrees1) > 90.0D || Math.abs(longitudeInDegrees1) > 180.0D || Math.abs(latitudeInDegrees2) > 90.0D || Math.abs(longitudeInDegrees2) > 180.0D) {
      // invalid lat/lng
      distance = -1.0D;
    } else {
      // standard formula for great-circle distance
      double sinA = Math.sin((latitudeInDegrees1 - latitudeInDegrees2) * 0.017453292519943295D * 0.5D);
      // 0.017453292519943295 converts degrees to radians, and the halving matches the half-angle
      // form of the formula.
      double sinB = Math.sin((longitudeInDegrees1 - longitudeInDegrees2) * 0.017453292519943295D * 0.5D);
      double tmp = sinA * sinA + Math.cos(latitudeInDegrees1 * 0.017453292519943295D) * Math.cos(latitudeInDegrees2 * 0.017453292519943295D) * (sinB * sinB);
      double sqrt = Math.sqrt(tmp);
      // Twice the asin of the root gives the central angle, and multiplying by the radius constant
      // turns it into meters.
      distance = Math.asin(sqrt) * 2.0D * 6372797.560856D;
    }
    
    return distance;
  }
  
  /**
   * Returns a box reaching the given distance in meters around the given point.
   */
  public static BoundingBox boundingBoxAround(final double latitudeInDegrees, final double longitudeInDegrees, final double distanceInMeters) {
    // The half-widths are the distance divided by the radius, in degrees. The longitude half-width
    // is also divided by cos(latitude) because meridians converge: 1000 m gives about 0.008993° at
    // the equator and about 0.017986° in longitude at 60°.
    double lngDegree;
    final double latRad = 0.017453292519943295D * latitudeInDegrees;
    double lat;

    // At exactly ±90 there is no longitude span, so a zero width avoids dividing by a cosine near
    // zero.
    if (latitudeInDegrees == 90.0D || latitudeInDegrees == -90.0D) {
      lngDegree = 0.0D;
    } else {
      lngDegree = distanceInMeters * 57.29577951308232D / (Math.cos(latRad) * 6371008.0D);
    }

    lat = distanceInMeters / 6371008.0D * 57.29577951308232D;

    BoundingBox box = new BoundingBox();

    // The first extend sets all four edges to the southwest corner, and the second stretches the
    // box to the northeast corner.
    box.extend(latitudeInDegrees - lat, longitudeInDegrees - lngDegree);
    box.extend(latitudeInDegrees + lat, longitudeInDegrees + lngDegree);

    return box;
  }
  
  
  /**
   * Projects a point to Mercator pixel coordinates at the given zoom level.
   */
  public static PixelCoords toPixelCoords(double latitude, double longitude, final int level) {
    // Inputs are clamped first. At latitude 90 the log goes to infinity, y becomes -Infinity and
    // the clamp pins it to row 0, while -90 pins it to mapSize − 1.
    latitude = TileMath.clamp(latitude, -90, 90);
    longitude = TileMath.clamp(longitude, -180, 180);

    long mapSize;
    double x;
    double y;
    double sinLatitude;

    // Example: longitude 0 at level 0 gives x 0.5, and 0.5·256 + 0.5 = 128.5, which casts to pixel
    // 128.
    x = (longitude + 180) / 360;
    sinLatitude = Math.sin(latitude * Math.PI / 180);
    y = 0.5 - (Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI));

    // 256 pixels per tile, doubled at each level, so level 14 gives 4194304. The int cast below
    // holds mapSize − 1 only for levels up to 23.
    mapSize = 256L << level;
    
    PixelCoords pixelCoords = new PixelCoords();
    
    // Adding 0.5 before the cast rounds the non-negative clamped value to the nearest pixel.
    pixelCoords.x = (int) TileMath.clamp(x * (mapSize) + 0.5, 0, mapSize - 1);
    pixelCoords.y = (int) TileMath.clamp(y * (mapSize) + 0.5, 0, mapSize - 1);

    return pixelCoords;
  }
  
  
  /**
   * Integer-divides the pixel by the 256-pixel tile size, so pixel x 300 lands in tile 1. Fills
   * outTile when one is passed and allocates otherwise.
   */
  public static Tile3D toTile(final double latitude, final double longitude, final int level, final Tile3D outTile) {
    PixelCoords pixelCoords = toPixelCoords(latitude, longitude, level);

    int pixelX = pixelCoords.x;
    int pixelY = pixelCoords.y;

    Tile3D tile = outTile == null ? new Tile3D() : outTile;

    tile.x = pixelX / 256;
    tile.y = pixelY / 256;
    tile.z = level;

    return tile;
  }
  
  
  /**
   * The zoom is fixed at 15, so every key has exactly 15 digits.
   */
  public static String toQuadKey(final double latitude, final double longitude) {
    Tile3D tile = toTile(latitude, longitude, 15, null);
    return TileMath.tileToQuadKey(tile.x, tile.y, 15);
  }
  
  
  // digits run from '1' to '4'
  public static String tileToQuadKey(final int tileX, final int tileY, final int zoom) {
    StringBuilder quadKey = new StringBuilder();
    // Walks the bits from position zoom−1 down to 0. An x bit adds 1 and a y bit adds 2, so tileX
    // 3, tileY 1 at zoom 2 gives "24". Zoom 0 or below yields an empty string.
    for (int i = zoom; i > 0; i--) {
      int digit = 0x31;
      int mask = 1 << (i - 1);
      if ((tileX & mask) != 0) {
        digit++;
      }

      if ((tileY & mask) != 0) {
        digit += 2;
      }
      quadKey.append((char) digit);
    }
    return quadKey.toString();
  }
  
  
  /**
   * NaN passes through unchanged, because Math.max and Math.min return NaN for it.
   */
  static double clamp(double n, double min, double max) {
    return Math.min(Math.max(n, min), max);
  }
}
