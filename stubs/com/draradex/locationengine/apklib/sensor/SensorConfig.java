// A stand-in for the com.draradex location engine's SensorConfig (not in the tree): the Android runner factory
// for the engine's dwell events (LocationEngineApplication hands it to the engine builder).
package com.draradex.locationengine.apklib.sensor;

import android.content.Context;

import com.draradex.locationengine.core.runner.DwellEvent;
import com.draradex.locationengine.core.runner.RunnerServiceFactory;

@SuppressWarnings("all")
public final class SensorConfig extends RunnerServiceFactory<DwellEvent> {
  final Context context;
  
  
  public SensorConfig(final Context context) {
    super();
    this.context = context;
  }
}
