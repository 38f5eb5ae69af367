// A stand-in for the com.draradex location engine's ConfigStore (not in the tree): the Android battery
// data service. The engine counts as enabled while the device is not in battery-saver mode; changes
// are reported through setEnabled while the service runs.
package com.draradex.locationengine.apklib.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.BatteryDataService;

import java.util.Map;

@SuppressWarnings("all")
public final class ConfigStore extends BatteryDataService<EngineServices> {
  final Context context;
  BroadcastReceiver receiver;
  
  
  public ConfigStore(final Context context) {
    super();
    this.context = context;
  }
  
  
  @Override
  public final boolean isEnabled() {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return powerManager == null || !powerManager.isPowerSaveMode();
  }
  
  
  @Override
  protected final synchronized void onStart(final Map<String, Object> args) {
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, final Intent intent) {
          setEnabled(isEnabled());
        }
      };
      context.registerReceiver(receiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }
  }
  
  
  @Override
  protected final synchronized void onStop(final Map<String, Object> args) {
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }
  
  
  @Override
  public final void onReset() {
    onStop(null);
  }
}
