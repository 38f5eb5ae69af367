/*
 * Gives components the EngineServices interface by forwarding to the wrapped LocationEngine. Each
 * getter reads the engine's field when called, so a null engine makes every getter throw
 * NullPointerException.
 */
package com.draradex.locationengine.core;

import com.draradex.locationengine.dataservice.ErrorDataService;
import com.draradex.locationengine.dataservice.WakeLockDataService;
import com.draradex.locationengine.core.runner.RunnerServiceDispatcher;

@SuppressWarnings("all")
public class DelegatingEngineServices implements EngineServices {
  public final LocationEngine engine;
  
  
  public DelegatingEngineServices(LocationEngine engine) {
    super();
    this.engine = engine;
  }
  
  
  @Override
  public final ErrorDataService getErrorDataService() {
    return engine.errorDataService;
  }
  
  
  @Override
  public final RunnerServiceDispatcher getRunnerDispatcher() {
    return engine.runnerDispatcher;
  }
  
  
  @Override
  public final WakeLockDataService getWakeLockDataService() {
    return engine.wakeLockDataService;
  }
}
