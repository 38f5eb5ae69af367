/*
 * The three shared accessors components need; LocationEngine implements them directly and
 * DelegatingEngineServices forwards them to an engine.
 */
package com.draradex.locationengine.core;

import com.draradex.locationengine.dataservice.ErrorDataService;
import com.draradex.locationengine.dataservice.WakeLockDataService;
import com.draradex.locationengine.core.runner.RunnerServiceDispatcher;

@SuppressWarnings("all")
public interface EngineServices {
  public abstract ErrorDataService getErrorDataService();
  
  public abstract RunnerServiceDispatcher getRunnerDispatcher();
  
  public abstract WakeLockDataService getWakeLockDataService();
}
