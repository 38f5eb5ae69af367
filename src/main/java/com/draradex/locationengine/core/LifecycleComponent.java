/*
 * Template lifecycle: the public methods forward to the abstract hooks, and the no-argument
 * variants pass null, so onStart and onStop must accept a null map.
 */
package com.draradex.locationengine.core;

import java.util.Map;

@SuppressWarnings("all")
public abstract class LifecycleComponent implements Disposable2 {
  @Override
  public void dispose() {
    // Stops before releasing so that onStop still sees the references that onRelease clears.
    this.stopNow();
    onRelease();
  }
  
  
  public void start(final Map<String, Object> args) {
    onStart(args);
  }
  
  
  public void stop(final Map<String, Object> args) {
    onStop(args);
  }
  
  
  public void startNow() {
    this.start(null);
  }
  
  
  public void stopNow() {
    this.stop(null);
  }
  
  
  protected abstract void onStart(Map<String, Object> args);
  
  protected abstract void onStop(Map<String, Object> args);
  
  protected abstract void onRelease();
}
