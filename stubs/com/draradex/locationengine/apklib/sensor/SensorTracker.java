// A stand-in for the com.draradex location engine's SensorTracker (not in the tree): the Android runner factory
// for the engine's egress events (LocationEngineApplication hands it to the engine builder).
package com.draradex.locationengine.apklib.sensor;

import android.content.Context;

import com.draradex.locationengine.core.runner.EgressEvent;
import com.draradex.locationengine.core.runner.RunnerServiceFactory;

@SuppressWarnings("all")
public final class SensorTracker extends RunnerServiceFactory<EgressEvent> {
  final Context context;
  
  
  public SensorTracker(final Context context) {
    super();
    this.context = context;
  }
}
