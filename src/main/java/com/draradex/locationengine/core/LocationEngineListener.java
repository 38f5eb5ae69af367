/*
 * Attaches to a LocationEngine as its listener, keeps its battery, error, location, network
 * location and sensor services, and implements their callback interfaces. Starting starts the
 * battery service and registers this object in the error service's listener queue; stopping
 * reverses both. Callbacks walk the error or passive queue under that queue's lock and log any
 * element that throws. Release disposes pending holders, empties and nulls the queues and drops
 * the service references, after which callbacks and start/stop find nulls and do nothing.
 */
package com.draradex.locationengine.core;

import com.draradex.locationengine.dataservice.BatteryDataService;
import com.draradex.locationengine.dataservice.ErrorDataService;
import com.draradex.locationengine.dataservice.LocationDataService;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;
import com.draradex.locationengine.dataservice.SensorDataService;
import com.draradex.locationengine.core.data.ErrorData;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("all")
public final class LocationEngineListener extends LifecycleComponent implements ErrorDataService.ErrorListener, LocationDataService.StateListener, LocationDataService.BroadcastListener, NetworkLocationDataService.NetworkStateListener, NetworkLocationDataService.NetworkBroadcastListener, SensorDataService.DataListener {
  /**
   * Receives its own source and a location fix; registered instances sit in callbacks until
   * release clears them.
   */
  public static interface Callback2 {
    public void onResult(Callback2 source, LocationFix locationData);
  }
  
  
  /**
   * Concurrent queues allow single operations without a lock, while multi-step walks lock the
   * queue object itself.
   */
  public Queue<ComponentHolder> pendingTasks = new ConcurrentLinkedQueue<ComponentHolder>();
  /**
   * Nulled on release, and handlers copy the field to a local and test it, so late events are
   * ignored.
   */
  Queue<Object> errorDataQueue = new ConcurrentLinkedQueue<Object>();
  public Queue<Callback2> callbacks = new ConcurrentLinkedQueue<Callback2>();
  Queue<Object> passiveDataQueue = new ConcurrentLinkedQueue<Object>();
  LocationEngine engine;
  BatteryDataService batteryDataService;
  ErrorDataService errorDataService;
  LocationDataService locationDataService;
  NetworkLocationDataService networkLocationDataService;
  SensorDataService sensorDataService;
  
  
  /**
   * Replaces any listener already attached to the engine.
   */
  public LocationEngineListener(final LocationEngine engine) {
    super();
    this.engine = engine;
    batteryDataService = engine.batteryDataService;
    errorDataService = engine.errorDataService;
    locationDataService = engine.locationDataService;
    networkLocationDataService = engine.networkLocationDataService;
    sensorDataService = engine.sensorDataService;
    engine.listener = this;
  }
  
  
  @Override
  public final void onEvent(final ErrorData errorData) {
    // The local copy keeps a concurrent onRelease that nulls the field from causing a
    // NullPointerException mid-method.
    Queue<Object> queue = errorDataQueue;

    if (queue != null) {
      synchronized (queue) {

        new StringBuilder("errorData = ").append(errorData);

        Iterator<?> iterator = queue.iterator();

        while (iterator.hasNext()) {
          // A failing element is printed and logged under the "LocationEngine" tag, and the walk
          // continues with the next one.
          try {
            iterator.next();
          } catch (Exception x) {
            x.printStackTrace();
            ErrorLogger.logError("LocationEngine", x);
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onNetworkLocationBroadcast(final LocationFix passiveNetworkLocationData) {
    Queue<Object> queue = passiveDataQueue;

    if (queue != null) {
      synchronized (queue) {

        // The fix's fields are read only when the queue has elements, so a null fix goes unnoticed
        // on an empty queue.
        if (queue.peek() != null) {

          new StringBuilder("passiveNetworkLocationData = ").append(passiveNetworkLocationData.provider).append(", ").append(passiveNetworkLocationData.time).append(", ").append(passiveNetworkLocationData.latitude).append(", ").append(passiveNetworkLocationData.longitude).append(", ").append(passiveNetworkLocationData.accuracy).append(", ")
              .append(passiveNetworkLocationData.altitude).append(", ").append(passiveNetworkLocationData.bearing).append(", ").append(passiveNetworkLocationData.speed);

          Iterator<?> iterator = queue.iterator();

          while (iterator.hasNext()) {
            try {
              iterator.next();
            } catch (Exception x) {
              x.printStackTrace();
              ErrorLogger.logError("LocationEngine", x);
            }
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onStart(final Map<String, Object> args) {
    BatteryDataService b = batteryDataService;
    ErrorDataService e = errorDataService;

    // Both references are null after release, so start then does nothing. The battery service
    // starts before registration.
    if (b != null && e != null) {
      b.startNow();

      Queue errorListeners = e.listeners;

      if (errorListeners != null) {
        // The add and the peek run under the queue's lock so that both see the same state.
        synchronized (errorListeners) {

          if (CollectionUtil.addIfAbsent(errorListeners, this)) {
            // The error service is started only when this listener is at the head, for example
            // when the queue was empty before the add, so a service already serving others is not
            // started again.
            if (errorListeners.peek() == this) {
              e.startNow();
            }
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onRelease() {
    LocationEngine e = engine;

    if (e != null) {
      // Clears the engine's back-reference so the engine no longer points at a released listener.
      e.listener = null;
      engine = null;
    }
    
    batteryDataService = null;
    errorDataService = null;
    locationDataService = null;
    networkLocationDataService = null;
    
    Queue<ComponentHolder> tasks = this.pendingTasks;
    
    if (tasks != null) {
      
      // Disposes each holder before removing it, holding the queue's lock while draining.
      synchronized (tasks) {
        Iterator<ComponentHolder> iterator = tasks.iterator();
        
        while (iterator.hasNext()) {
          ComponentHolder next = iterator.next();
          next.dispose();
          iterator.remove();
        }
      }
      
      // Nulled after draining, so code that runs later must check for null.
      pendingTasks = null;
    }
    
    
    Queue<?> errorQueue = errorDataQueue;

    if (errorQueue != null) {
      errorQueue.clear();
      errorDataQueue = null;
    }

    Queue<?> callbackQueue = callbacks;
    
    if (callbackQueue != null) {
      callbackQueue.clear();
      callbacks = null;
    }

    Queue<?> passiveQueue = this.passiveDataQueue;
    
    if (passiveQueue != null) {
      passiveQueue.clear();
      passiveDataQueue = null;
    }

    sensorDataService = null;
  }
  
  
  @Override
  public final void onStop(final Map<String, Object> args) {
    BatteryDataService b = batteryDataService;
    ErrorDataService e = errorDataService;

    if (b != null && e != null) {
      b.stopNow();

      Queue errorListeners = e.listeners;

      if (errorListeners != null) {
        synchronized (errorListeners) {

          // The error service stops only when the queue is empty after the removal, so it keeps
          // running for the remaining listeners.
          if (CollectionUtil.removeByIdentity(errorListeners, this)) {
            if (errorListeners.peek() == null) {
              e.stopNow();
            }
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onNetworkStateChanged() {
    Queue<Object> queue = passiveDataQueue;

    if (queue != null) {
      synchronized (queue) {
        Iterator<?> iterator = queue.iterator();

        while (iterator.hasNext()) {
          try {
            iterator.next();
          } catch (Exception x) {
            x.printStackTrace();
            ErrorLogger.logError("LocationEngine", x);
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onStateChanged() {
    Queue<Object> queue = passiveDataQueue;

    if (queue != null) {
      synchronized (queue) {
        Iterator<?> iterator = queue.iterator();

        while (iterator.hasNext()) {
          try {
            iterator.next();
          } catch (Exception x) {
            x.printStackTrace();
            ErrorLogger.logError("LocationEngine", x);
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onLocationBroadcast() {
    Queue<Object> queue = passiveDataQueue;

    if (queue != null) {
      synchronized (queue) {

        // When the queue is empty, the walk is skipped.
        if (queue.peek() != null) {
          Iterator<?> iterator = queue.iterator();

          while (iterator.hasNext()) {
            try {
              iterator.next();
            } catch (Exception x) {
              x.printStackTrace();
              ErrorLogger.logError("LocationEngine", x);
            }
          }
        }
      }
    }
  }
  
  
  @Override
  public final void onData() {
    Queue<Object> queue = passiveDataQueue;

    if (queue != null) {
      synchronized (queue) {
        Iterator<?> iterator = queue.iterator();

        while (iterator.hasNext()) {
          try {
            iterator.next();
          } catch (Exception x) {
            x.printStackTrace();
            ErrorLogger.logError("LocationEngine", x);
          }
        }
      }
    }
  }
}
