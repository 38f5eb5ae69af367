// A stand-in for the com.draradex location engine's StateStore (not in the tree): the Android Wi-Fi
// scan data service. While started it asks WifiManager for scans and passes each result list on.
package com.draradex.locationengine.apklib.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.data.WifiScanResult;
import com.draradex.locationengine.dataservice.WifiScanDataService;
import com.draradex.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class StateStore extends WifiScanDataService<EngineServices> {
  final Context context;
  BroadcastReceiver receiver;
  
  
  public StateStore(final Context context) {
    super();
    this.context = context;
  }
  
  
  WifiManager wifiManager() {
    return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }
  
  
  @Override
  public final boolean isScanAvailable() {
    WifiManager manager = wifiManager();
    return manager != null && (manager.isWifiEnabled() || manager.isScanAlwaysAvailable());
  }
  
  
  @Override
  public final synchronized void startScan() {
    final WifiManager manager = wifiManager();
    if (manager == null) {
      return;
    }
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, final Intent intent) {
          try {
            List<WifiScanResult> results = new ArrayList<WifiScanResult>();
            for (ScanResult result : manager.getScanResults()) {
              results.add(new WifiScanResult(result.BSSID, result.SSID, result.level));
            }
            notifyScanResults(results);
          } catch (SecurityException x) {
            ErrorLogger.logError("StateStore", x);
          }
        }
      };
      context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }
    manager.startScan();
  }
  
  
  @Override
  public final synchronized void stopScan() {
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }
  
  
  @Override
  public final void release() {
    stopScan();
  }
}
