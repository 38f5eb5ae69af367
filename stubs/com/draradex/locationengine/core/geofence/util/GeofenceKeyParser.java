// A stand-in for the com.draradex location engine's GeofenceKeyParser (not in the tree): reads the
// geofence keys that GeofenceKeyWriter wrote; null when the string is not in that form.
package com.draradex.locationengine.core.geofence.util;

import com.draradex.locationengine.core.geofence.model.ClusterKey;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class GeofenceKeyParser {
  
  private GeofenceKeyParser() {
  }
  
  
  public static List<ClusterKey> parse(final String text) {
    if (text == null) {
      return null;
    }
    List<ClusterKey> keys = new ArrayList<ClusterKey>();
    if (text.length() == 0) {
      return keys;
    }
    try {
      for (String entry : text.split(";")) {
        int comma = entry.indexOf(',');
        if (comma < 0) {
          return null;
        }
        keys.add(new ClusterKey(URLDecoder.decode(entry.substring(0, comma), "UTF-8"), URLDecoder.decode(entry.substring(comma + 1), "UTF-8")));
      }
    } catch (UnsupportedEncodingException | IllegalArgumentException x) {
      return null;
    }
    return keys;
  }
}
