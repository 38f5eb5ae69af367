// A stand-in for the com.draradex location engine's RunnerServiceDispatcher (not in the tree): holds
// the callback registries for ingress, dwell and egress events and hands out the named schedulers
// ("thread pools") that the engine's services run their timeouts and updates on.
package com.draradex.locationengine.core.runner;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.service.CallbackRegistry;
import com.draradex.locationengine.core.task.DelayedTaskScheduler;

@SuppressWarnings("all")
public final class RunnerServiceDispatcher<T extends EngineServices> {
  /** The engine these registries and schedulers belong to. */
  public EngineServices engine;
  public final CallbackRegistry<IngressEvent> ingressRegistry;
  public final CallbackRegistry<DwellEvent> dwellRegistry;
  public final CallbackRegistry<EgressEvent> egressRegistry;
  
  
  public RunnerServiceDispatcher(final RunnerServiceFactory<IngressEvent> ingressFactory, final RunnerServiceFactory<DwellEvent> dwellFactory, final RunnerServiceFactory<EgressEvent> egressFactory) {
    super();
    ingressRegistry = ingressFactory.createRegistry();
    dwellRegistry = dwellFactory.createRegistry();
    egressRegistry = egressFactory.createRegistry();
  }
  
  
  /** A new scheduler running on its own thread, named after the pool. */
  public final DelayedTaskScheduler getThreadPool(final String name) {
    return new DelayedTaskScheduler(name);
  }
  
  
  public final DelayedTaskScheduler createScheduler(final String name) {
    return getThreadPool(name);
  }
}
