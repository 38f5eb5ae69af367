// A stand-in for the com.draradex location engine's LocationFilter (not in the tree): the Android passive
// location data service. While started it takes fixes from LocationManager's PASSIVE_PROVIDER provider and
// broadcasts them to the engine.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.location.LocationManager;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.PassiveLocationDataService;

import java.util.Map;

@SuppressWarnings("all")
public final class LocationFilter extends PassiveLocationDataService<EngineServices> {
  final ProviderLocationUpdates updates;
  
  
  public LocationFilter(final Context context) {
    super();
    updates = new ProviderLocationUpdates(context, LocationManager.PASSIVE_PROVIDER, "LocationFilter", this::broadcastLocation);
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
