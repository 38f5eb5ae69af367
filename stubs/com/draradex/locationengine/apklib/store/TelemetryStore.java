// A stand-in for the com.draradex location engine's TelemetryStore (not in the tree): the Android wake
// lock data service. It holds one partial wake lock while any of the engine's tags wants it.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.os.PowerManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.WakeLockDataService;

import java.util.Map;

@SuppressWarnings("all")
public final class TelemetryStore extends WakeLockDataService<EngineServices> {
  final Context context;
  PowerManager.WakeLock wakeLock;
  
  
  public TelemetryStore(final Context context) {
    super();
    this.context = context;
  }
  
  
  @Override
  public final synchronized void acquireWakeLock() {
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if (powerManager == null) {
        return;
      }
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationEngine:WakeLockDataService");
      wakeLock.setReferenceCounted(false);
    }
    wakeLock.acquire();
  }
  
  
  @Override
  public final synchronized void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }
  
  
  @Override
  public final void onWakeLocksReleased() {
    releaseWakeLock();
  }
  
  
  @Override
  protected final void onStart(final Map<String, Object> args) {
  }
  
  
  @Override
  protected final void onStop(final Map<String, Object> args) {
  }
}
