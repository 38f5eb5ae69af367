// A stand-in for the com.draradex location engine's SensorStore (not in the tree): the Android network
// location data service. While started it takes fixes from LocationManager's NETWORK_PROVIDER provider and
// broadcasts them to the engine.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;

import java.util.Map;

@SuppressWarnings("all")
public final class SensorStore extends NetworkLocationDataService<EngineServices> {
  final ProviderLocationUpdates updates;
  
  
  public SensorStore(final Context context) {
    super();
    updates = new ProviderLocationUpdates(context, LocationManager.NETWORK_PROVIDER, "SensorStore", this::broadcastLocation);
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
