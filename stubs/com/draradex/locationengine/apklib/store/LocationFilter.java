// A stand-in for the com.draradex location engine's LocationFilter (not in the tree): the Android passive
// location data service. While started it takes fixes from LocationManager's PASSIVE_PROVIDER provider and
// broadcasts them to the engine.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.PassiveLocationDataService;
import com.draradex.logging.ErrorLogger;

import java.util.Map;

@SuppressWarnings("all")
public final class LocationFilter extends PassiveLocationDataService<EngineServices> {
  final Context context;
  final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(final Location location) {
      broadcastLocation(LocationFixes.from(location));
    }
    
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
    
    @Override
    public void onProviderEnabled(final String provider) {
    }
    
    @Override
    public void onProviderDisabled(final String provider) {
    }
  };
  
  
  public LocationFilter(final Context context) {
    super();
    this.context = context;
  }
  
  
  @Override
  protected final void onStart(final Map<String, Object> args) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) {
      return;
    }
    try {
      manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper());
    } catch (SecurityException x) {
      // no location permission: the service stays silent and its timeout reports it
      ErrorLogger.logError("LocationFilter", x);
    }
  }
  
  
  @Override
  protected final void onStop(final Map<String, Object> args) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager != null) {
      manager.removeUpdates(locationListener);
    }
  }
}
