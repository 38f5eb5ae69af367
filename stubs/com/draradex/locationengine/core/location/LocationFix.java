// A stand-in for the com.draradex location engine's LocationFix (not in the tree): one position fix
// as the data services broadcast it (built from an android.location.Location by NotificationUtils).
package com.draradex.locationengine.core.location;

@SuppressWarnings("all")
public class LocationFix {
  public static final int PROVIDER_UNKNOWN = 0;
  public static final int PROVIDER_GPS = 1;
  public static final int PROVIDER_NETWORK = 2;
  public static final int PROVIDER_PASSIVE = 3;
  public static final int PROVIDER_FUSED = 4;
  
  private static final String[] NAMES = {"unknown", "gps", "network", "passive", "fused"};
  
  /** Wall-clock time of the fix, in ms. */
  public long time;
  /** One of the PROVIDER_ codes. */
  public int provider;
  public double latitude;
  public double longitude;
  public double altitude;
  public double speed;
  public double bearing;
  /** Horizontal accuracy, in metres. */
  public double accuracy;
  public long elapsedRealtimeNanos;
  /** Age of the fix when it was taken in, in ms. */
  public long age;
  
  
  public static int parseProvider(final String name) {
    for (int i = 1; i < NAMES.length; i++) {
      if (NAMES[i].equals(name)) {
        return i;
      }
    }
    return PROVIDER_UNKNOWN;
  }
  
  
  /** The Android provider name of this fix. */
  public final String getProvider() {
    return provider >= 0 && provider < NAMES.length ? NAMES[provider] : NAMES[PROVIDER_UNKNOWN];
  }
  
  
  public final boolean hasValidProvider() {
    return provider > PROVIDER_UNKNOWN && provider < NAMES.length;
  }
  
  
  public final boolean isGps() {
    return provider == PROVIDER_GPS;
  }
  
  
  public final boolean isNetwork() {
    return provider == PROVIDER_NETWORK;
  }
  
  
  @Override
  public final String toString() {
    return "LocationFix [provider=" + getProvider() + ", time=" + time + ", latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + "]";
  }
}
