// A stand-in for the com.draradex location engine's RunnerServiceFactory (not in the tree): the source
// of the runners that deliver one kind of engine event (ingress, egress or dwell). It gives the
// dispatcher the registry where that event's callbacks are kept.
package com.draradex.locationengine.core.runner;

import com.draradex.locationengine.core.service.CallbackRegistry;

@SuppressWarnings("all")
public abstract class RunnerServiceFactory<E> {
  
  public CallbackRegistry<E> createRegistry() {
    return new CallbackRegistry<E>();
  }
}
