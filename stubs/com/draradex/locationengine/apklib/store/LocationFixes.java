// Part of the stand-in Android data services for the com.draradex location engine: turns an
// android.location.Location into the engine's LocationFix (the same fields NotificationUtils fills).
package com.draradex.locationengine.apklib.store;

import android.location.Location;
import android.os.SystemClock;

import com.draradex.locationengine.core.location.LocationFix;

@SuppressWarnings("all")
final class LocationFixes {
  
  static LocationFix from(final Location location) {
    LocationFix fix = new LocationFix();
    fix.time = location.getTime();
    fix.provider = LocationFix.parseProvider(location.getProvider());
    fix.latitude = location.getLatitude();
    fix.longitude = location.getLongitude();
    fix.altitude = location.getAltitude();
    fix.speed = location.getSpeed();
    fix.bearing = location.getBearing();
    fix.accuracy = location.getAccuracy();
    fix.elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
    fix.age = (SystemClock.elapsedRealtimeNanos() - fix.elapsedRealtimeNanos) / 1000000L;
    return fix;
  }
  
  
  private LocationFixes() {
  }
}
