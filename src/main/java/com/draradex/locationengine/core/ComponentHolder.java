/*
 * Owns at most one ComponentTask at a time, built by a subclass's createComponent from the shared
 * services context. activate builds and starts a task, releaseComponent disposes it, and dispose
 * drops the context so later activate calls do nothing.
 */
package com.draradex.locationengine.core;

import com.draradex.locationengine.core.task.ComponentTask;

@SuppressWarnings("all")
public abstract class ComponentHolder<T extends DelegatingEngineServices, V extends ComponentTask<T>> implements Disposable2 {
  public T context;
  /**
   * Assigned only after start returns, so hasComponent stays false while start runs or if it
   * throws.
   */
  V component;
  
  
  public ComponentHolder(final T context) {
    super();
    this.context = context;
  }
  
  
  @Override
  public final void dispose() {
    // The context is cleared before the release, so an activate that runs after this point skips
    // creation.
    this.context = null;
    this.releaseComponent();
  }
  
  
  public abstract V createComponent(T context);
  
  
  public final synchronized void releaseComponent() {
    if (component != null) {
      component.dispose();
      component = null;
    }
  }
  
  
  public final boolean hasComponent() {
    return component != null;
  }
  
  
  public final synchronized void activate() {
    if (context != null) {
      V component2 = createComponent(context);
      component2.start();
      component = component2;
    }
  }
}
