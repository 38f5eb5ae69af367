// A stand-in for the com.draradex location engine's GeofenceKeyWriter (not in the tree): writes a
// list of geofence keys into one string for the engine's property store, as
// "id,packageName;id,packageName", each part URL-encoded. GeofenceKeyParser reads it back.
package com.draradex.locationengine.core.geofence.util;

import com.draradex.locationengine.core.geofence.model.ClusterKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@SuppressWarnings("all")
public final class GeofenceKeyWriter {
  
  private GeofenceKeyWriter() {
  }
  
  
  public static String write(final List<ClusterKey> keys) {
    StringBuilder sb = new StringBuilder();
    if (keys != null) {
      for (ClusterKey key : keys) {
        if (sb.length() > 0) {
          sb.append(';');
        }
        sb.append(encode(key.id)).append(',').append(encode(key.packageName));
      }
    }
    return sb.toString();
  }
  
  
  static String encode(final String s) {
    try {
      return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException x) {
      throw new IllegalStateException(x);
    }
  }
}
