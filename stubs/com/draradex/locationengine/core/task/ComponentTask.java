// A stand-in for the com.draradex location engine's ComponentTask (not in the tree): a component that
// a ComponentHolder creates from its engine services, starts, and later disposes.
package com.draradex.locationengine.core.task;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.Disposable2;

@SuppressWarnings("all")
public abstract class ComponentTask<T extends EngineServices> implements Disposable2 {
  public final T context;
  boolean started;
  
  
  public ComponentTask(final T context) {
    super();
    this.context = context;
  }
  
  
  public final synchronized void start() {
    if (!started) {
      started = true;
      onStart();
    }
  }
  
  
  @Override
  public final synchronized void dispose() {
    if (started) {
      started = false;
      onStop();
    }
  }
  
  
  protected abstract void onStart();
  
  protected abstract void onStop();
}
