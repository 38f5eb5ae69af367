// A stand-in for the com.draradex location engine's DeviceInfoStore (not in the tree): the Android GPS
// location data service. While started it takes fixes from LocationManager's GPS_PROVIDER provider and
// broadcasts them to the engine.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.LocationDataService;

import java.util.Map;

@SuppressWarnings("all")
public final class DeviceInfoStore extends LocationDataService<EngineServices> {
  final ProviderLocationUpdates updates;
  
  
  public DeviceInfoStore(final Context context) {
    super();
    updates = new ProviderLocationUpdates(context, LocationManager.GPS_PROVIDER, "DeviceInfoStore", this::broadcastLocation);
  }
  
  
  @Override
  public final boolean isAvailable() {
    return updates.isProviderEnabled();
  }
  
  
  @Override
  protected final void onStart(final Map<String, Object> args) {
    updates.start();
  }
  
  
  @Override
  protected final void onStop(final Map<String, Object> args) {
    updates.stop();
  }
}
