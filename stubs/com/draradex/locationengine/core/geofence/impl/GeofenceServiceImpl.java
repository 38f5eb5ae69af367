// A stand-in for the com.draradex location engine's GeofenceServiceImpl (not in the tree): the
// geofence component that GeofenceServiceFactory runs while geofence clients exist. Started, it
// starts a GeofenceEventHandler on the context's geofence service and relays what the handler
// reports: each ingress / egress cluster event goes to the engine's ingress / egress callback
// registries (one event per geofence breached) and, as a location update, to the providers that
// subscribed to the context's geofence data service. Disposed, it ends the handler, which stops
// the geofence service.
package com.draradex.locationengine.core.geofence.impl;

import com.draradex.locationengine.core.LocationEngineListener;
import com.draradex.locationengine.core.geofence.model.ClusterEvent;
import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.core.runner.EgressEvent;
import com.draradex.locationengine.core.runner.IngressEvent;
import com.draradex.locationengine.core.runner.RunnerServiceDispatcher;
import com.draradex.locationengine.core.service.BaseService;
import com.draradex.locationengine.core.task.ComponentTask;
import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.geofence.orbit.GeofenceEventHandler;
import com.draradex.logging.ErrorLogger;

import java.util.Queue;

@SuppressWarnings("all")
public final class GeofenceServiceImpl extends ComponentTask<GeofenceContext> {
  final Relay relay;
  GeofenceEventHandler handler;
  
  
  public GeofenceServiceImpl(final GeofenceContext context) {
    super(context);
    relay = new Relay(context);
  }
  
  
  @Override
  protected final void onStart() {
    handler = new GeofenceEventHandler(context);
    handler.send(relay, "GEOFENCE_START", null);
  }
  
  
  @Override
  protected final void onStop() {
    GeofenceEventHandler h = handler;
    handler = null;
    if (h != null) {
      h.dispose();
    }
  }
  
  
  /** The machine that owns the event handler and passes its events on. */
  static final class Relay extends StateMachine<GeofenceContext> {
    
    Relay(final GeofenceContext context) {
      super(context);
    }
    
    
    @Override
    protected final void handleStart(final StateMachine sender, final String signal, final Object message) {
      if (!(message instanceof ClusterEvent)) {
        return;
      }
      ClusterEvent event = (ClusterEvent) message;
      GeofenceContext c = context;
      if (c == null) {
        return;
      }
      boolean ingress = "GEOFENCE_INGRESS_LOCATION".equals(signal);
      boolean egress = "GEOFENCE_EGRESS_LOCATION".equals(signal);
      if (!ingress && !egress) {
        return;
      }
      event.context = ingress ? "ingress" : "egress";
      RunnerServiceDispatcher dispatcher = c.engine.runnerDispatcher;
      if (dispatcher != null && event.breaches != null) {
        for (GeofenceBreach breach : event.breaches) {
          String key = String.valueOf(breach.geofence.getKey());
          if (ingress) {
            dispatcher.ingressRegistry.dispatch(new IngressEvent(key, event, event.time));
          } else {
            dispatcher.egressRegistry.dispatch(new EgressEvent(key, event, event.time));
          }
        }
      }
      LocationEngineListener listener = c.engine.listener;
      Queue<LocationEngineListener.Callback2> callbacks = listener != null ? listener.callbacks : null;
      Queue<BaseService.GeofenceCallbacks> subscribers = c.dataService.listeners;
      if (callbacks != null && subscribers != null) {
        for (LocationEngineListener.Callback2 callback : callbacks) {
          if (subscribers.contains(callback)) {
            try {
              callback.onResult(callback, event);
            } catch (Exception x) {
              ErrorLogger.logError("GeofenceServiceImpl", x);
            }
          }
        }
      }
    }
    
    
    @Override
    protected final void handleEvent(final StateMachine sender, final String signal, final Object message) {
      handleStart(sender, signal, message);
    }
    
    
    @Override
    protected final void release() {
    }
  }
}
