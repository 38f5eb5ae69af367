// A stand-in for the com.draradex location engine's BaseService (not in the tree): the base of the
// engine's services and client providers. It is connected once to its engine services, started and
// stopped with an option map (startNow/stopNow without one), disposed for good, and it runs the
// actions posted to it one after another, on its own thread when built with ownThread, else at once
// on the caller's thread. Its listeners are the GeofenceCallbacks that subscribed to it.
package com.draradex.locationengine.core.service;

import com.draradex.locationengine.core.Disposable2;
import com.draradex.locationengine.core.EngineServices;
import com.draradex.logging.ErrorLogger;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@SuppressWarnings("all")
public abstract class BaseService implements Disposable2 {
  /** Told when the service it subscribed to is switched on. */
  public static interface GeofenceCallbacks {
    public abstract void setEnabled(boolean value);
  }
  
  final String name;
  ExecutorService executor;
  boolean started;
  public Queue<GeofenceCallbacks> listeners = new ConcurrentLinkedQueue<GeofenceCallbacks>();
  
  
  public BaseService(final String name) {
    this(name, false);
  }
  
  
  public BaseService(final String name, final boolean ownThread) {
    super();
    this.name = name;
    if (ownThread) {
      executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
          Thread thread = new Thread(r, name);
          thread.setDaemon(true);
          return thread;
        }
      });
    }
  }
  
  
  /** Connects the service to the engine services it works with. */
  public final void connect(final EngineServices services) {
    initialize(services);
  }
  
  
  protected void initialize(final EngineServices services) {
    loadClients(services);
  }
  
  
  /** Takes what the service needs from its engine services; nothing by default. */
  protected void loadClients(final EngineServices services) {
  }
  
  
  /** Registers a callback of this service, once. */
  public final void attach(final GeofenceCallbacks callback) {
    Queue<GeofenceCallbacks> queue = listeners;
    if (queue != null && callback != null) {
      synchronized (queue) {
        if (!queue.contains(callback)) {
          queue.add(callback);
        }
      }
    }
  }
  
  
  public final synchronized void start(final Map args) {
    if (!started) {
      started = true;
      onStart(args);
    }
  }
  
  
  public final synchronized void stop(final Map args) {
    if (started) {
      started = false;
      onStop(args);
    }
  }
  
  
  public final void startNow() {
    start(null);
  }
  
  
  public final void stopNow() {
    stop(null);
  }
  
  
  protected final void startEngine() {
    startNow();
  }
  
  
  public final boolean isStarted() {
    return started;
  }
  
  
  /** Stops the service, releases it and ends its thread; it cannot be used again. */
  @Override
  public final void dispose() {
    stopNow();
    ExecutorService e = executor;
    executor = null;
    if (e != null) {
      e.shutdownNow();
    }
    Queue<GeofenceCallbacks> queue = listeners;
    if (queue != null) {
      queue.clear();
      listeners = null;
    }
    onRelease();
  }
  
  
  /** Runs handleAction(action, target) after the actions posted before it. */
  public final void postAction(final int action, final Object target) {
    ExecutorService e = executor;
    if (e == null) {
      run(action, target);
    } else if (!e.isShutdown()) {
      e.execute(new Runnable() {
        @Override
        public void run() {
          BaseService.this.run(action, target);
        }
      });
    }
  }
  
  
  final void run(final int action, final Object target) {
    try {
      synchronized (this) {
        handleAction(action, target);
      }
    } catch (Exception x) {
      ErrorLogger.logError(name, x);
    }
  }
  
  
  protected void handleAction(final int action, final Object target) {
  }
  
  
  protected void onStart(final Map<String, String> args) {
  }
  
  
  protected void onStop(final Map<String, String> args) {
  }
  
  
  protected void onRelease() {
  }
}
