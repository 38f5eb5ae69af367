// A stand-in for the com.draradex location engine's WifiScanResult (not in the tree): one access point
// seen in a Wi-Fi scan.
package com.draradex.locationengine.core.data;

@SuppressWarnings("all")
public final class WifiScanResult {
  public final String bssid;
  public final String ssid;
  public final int level;
  
  
  public WifiScanResult(final String bssid, final String ssid, final int level) {
    super();
    this.bssid = bssid;
    this.ssid = ssid;
    this.level = level;
  }
}
