// Part of the stand-in Android data services for the com.draradex location engine: the fixes of one
// LocationManager provider, taken while started and handed on as the engine's LocationFix (made by
// the engine's own NotificationUtils.toSnapshot). The GPS, network and passive data services
// (DeviceInfoStore, SensorStore, LocationFilter) each hold one.
package com.draradex.locationengine.apklib.store;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.draradex.locationengine.apklib.helper.NotificationUtils;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.logging.ErrorLogger;

@SuppressWarnings("all")
final class ProviderLocationUpdates {
  
  /** Takes each fix of the provider (the data service broadcasts it). */
  interface FixReceiver {
    void onFix(LocationFix fix);
  }
  
  
  final Context context;
  final String provider;
  final String logTag;
  final FixReceiver receiver;
  final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(final Location location) {
      receiver.onFix(NotificationUtils.toSnapshot(location));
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
  
  
  ProviderLocationUpdates(final Context context, final String provider, final String logTag, final FixReceiver receiver) {
    this.context = context;
    this.provider = provider;
    this.logTag = logTag;
    this.receiver = receiver;
  }
  
  
  final boolean isProviderEnabled() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return manager != null && manager.isProviderEnabled(provider);
  }
  
  
  final void start() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) {
      return;
    }
    try {
      manager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
    } catch (SecurityException x) {
      // no location permission: the service stays silent (the GPS and network services' timeouts report it)
      ErrorLogger.logError(logTag, x);
    }
  }
  
  
  final void stop() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager != null) {
      manager.removeUpdates(locationListener);
    }
  }
}
