// A stand-in for the com.draradex location engine's SensorDataStore (not in the tree): the Android runner factory
// for the engine's ingress events (LocationEngineApplication hands it to the engine builder).
package com.draradex.locationengine.apklib.sensor;

import android.content.Context;

import com.draradex.locationengine.core.runner.IngressEvent;
import com.draradex.locationengine.core.runner.RunnerServiceFactory;

@SuppressWarnings("all")
public final class SensorDataStore extends RunnerServiceFactory<IngressEvent> {
  final Context context;
  
  
  public SensorDataStore(final Context context) {
    super();
    this.context = context;
  }
}
