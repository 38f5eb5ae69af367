/*
 * Runs a network location provider through listener-counted start and stop and fans out each fix.
 * The first location listener added triggers startNow and the last one removed triggers stopNow.
 * start takes a wake lock, posts a 60-second timeout task and notifies state listeners. stop stops
 * the scheduler, clears location listeners, notifies state listeners and removes the wake lock.
 * broadcastLocation calls scheduler.removeCallbacks, then passes the fix first to location
 * listeners and then to broadcast listeners. No time-to-first-fix is tracked here.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.task.DelayedTaskScheduler;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class NetworkLocationDataService<T extends EngineServices>
  extends LifecycleComponent
{
  /**
   * These three public fields have to be set before start will do anything. onRelease nulls them
   * and shuts the scheduler down.
   */
  public Runnable timeoutRunnable;
  public DelayedTaskScheduler scheduler;
  public WakeLockDataService wakeLockService;
  /**
   * Each queue is copied to a local and null-checked before use. onRelease nulls them all, which
   * turns later calls into no-ops.
   */
  Queue<NetworkLocationListener> locationListeners = new ConcurrentLinkedQueue();
  Queue<NetworkStateListener> stateListeners = new ConcurrentLinkedQueue();
  Queue<NetworkTimeoutListener> updateTimeoutListeners = new ConcurrentLinkedQueue();
  Queue<NetworkBroadcastListener> broadcastListeners = new ConcurrentLinkedQueue();
  
  /**
   * The identity removal and the emptiness check share the queue's lock, so no add can run between
   * them and leave the service stopped while it has a listener.
   */
  public final void removeLocationListener(NetworkLocationListener listener)
  {
    Queue<NetworkLocationListener> listeners = this.locationListeners;
    if (listeners != null) {
      synchronized (listeners)
      {
        // stop once the last listener is gone
        if ((CollectionUtil.removeByIdentity(listeners, listener)) && (listeners.peek() == null)) {
          stopNow();
        }
      }
    }
  }
  
  /**
   * Adds through addIfAbsent. Timeout listeners never affect whether the service is running.
   */
  public final void addUpdateTimeoutListener(NetworkTimeoutListener listener)
  {
    Queue<NetworkTimeoutListener> listeners = this.updateTimeoutListeners;
    if (listeners != null) {
      synchronized (listeners)
      {
        CollectionUtil.addIfAbsent(listeners, listener);
      }
    }
  }
  
  public final void broadcastLocation(LocationFix location)
  {
    // location must not be null: its latitude and longitude are read before any other check, so
    // null throws NullPointerException even on a released service.
    new StringBuilder("broadcasting network location data=").append(location.latitude).append(",").append(location.longitude);
    DelayedTaskScheduler scheduler = this.scheduler;
    Queue<NetworkLocationListener> locationListeners = this.locationListeners;
    Queue<NetworkBroadcastListener> broadcastListeners = this.broadcastListeners;
    if ((scheduler == null) || (locationListeners == null) || (broadcastListeners == null)) {
      return;
    }
    // Runs on every fix, before any listener is called. The timeout runnable posted in start is
    // the only task this class gives the scheduler.
    scheduler.removeCallbacks();
    synchronized (locationListeners)
    {
      Iterator<NetworkLocationListener> iterator = locationListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          NetworkLocationListener listener = iterator.next();
          new StringBuilder("broadcasting to ").append(listener.getClass().getName());
          listener.onNetworkLocationChanged(location);
        }
        catch (Exception e)
        {
          // An Exception from one listener is printed and logged, and delivery continues with the
          // next listener.
          e.printStackTrace();
          ErrorLogger.logError("NetworkLocationDataService", e);
        }
      }
    }
    // Unlike LocationDataService, broadcast listeners here receive the fix itself, after every
    // location listener has been called.
    synchronized (broadcastListeners)
    {
      Iterator<NetworkBroadcastListener> iterator = broadcastListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onNetworkLocationBroadcast(location);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("NetworkLocationDataService", e);
        }
      }
    }
  }
  
  public void onData(T data) {}
  
  @Override
  protected final void onRelease()
  {
    // Order: the four listener queues, then the timeout runnable, then the scheduler, which is
    // shut down and dropped, then the wake-lock reference, and last the onStop hook.
    Queue<NetworkLocationListener> locationListeners = this.locationListeners;
    if (locationListeners != null)
    {
      locationListeners.clear();
      this.locationListeners = null;
    }
    Queue<NetworkStateListener> stateListeners = this.stateListeners;
    if (stateListeners != null)
    {
      stateListeners.clear();
      this.stateListeners = null;
    }
    Queue<NetworkTimeoutListener> updateTimeoutListeners = this.updateTimeoutListeners;
    if (updateTimeoutListeners != null)
    {
      updateTimeoutListeners.clear();
      this.updateTimeoutListeners = null;
    }
    Queue<NetworkBroadcastListener> broadcastListeners = this.broadcastListeners;
    if (broadcastListeners != null)
    {
      broadcastListeners.clear();
      this.broadcastListeners = null;
    }
    this.timeoutRunnable = null;
    DelayedTaskScheduler scheduler = this.scheduler;
    if (scheduler != null)
    {
      scheduler.shutdown();
      this.scheduler = null;
    }
    this.wakeLockService = null;
    onStop();
  }
  
  /**
   * The peek test passes when the listener just added sits at the head, meaning the queue had no
   * other listener. Later additions do not call startNow.
   */
  public final void addLocationListener(NetworkLocationListener listener)
  {
    Queue<NetworkLocationListener> listeners = this.locationListeners;
    if (listeners != null) {
      synchronized (listeners)
      {
        // start as soon as the first listener arrives
        if ((CollectionUtil.addIfAbsent(listeners, listener)) && (listeners.peek() == listener)) {
          startNow();
        }
      }
    }
  }
  
  public final void removeUpdateTimeoutListener(NetworkTimeoutListener listener)
  {
    Queue<NetworkTimeoutListener> listeners = this.updateTimeoutListeners;
    if (listeners != null) {
      synchronized (listeners)
      {
        CollectionUtil.removeByIdentity(listeners, listener);
      }
    }
  }
  
  /**
   * If the wake-lock service, scheduler, timeout runnable or state-listener queue is null, start
   * returns early with nothing acquired.
   */
  @Override
  public final void start(Map<String, Object> params)
  {
    WakeLockDataService wakeLockService = this.wakeLockService;
    DelayedTaskScheduler scheduler = this.scheduler;
    Runnable timeoutRunnable = this.timeoutRunnable;
    Queue<NetworkStateListener> stateListeners = this.stateListeners;
    if ((wakeLockService == null) || (scheduler == null) || (timeoutRunnable == null) || (stateListeners == null)) {
      return;
    }
    // The wake lock is held from before onStart until stop removes the same tag as its last step.
    wakeLockService.addWakeLock("NetworkLocationDataService");
    
    onStart(params);
    scheduler.start();
    // Posts the timeout runnable to run after 60000 ms, which is 60 s.
    scheduler.postDelayed(timeoutRunnable, 60000L);
    synchronized (stateListeners)
    {
      Iterator<NetworkStateListener> iterator = stateListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onNetworkStateChanged();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("NetworkLocationDataService", e);
        }
      }
    }
  }
  
  /**
   * Provider availability is left to the subclass, and isEnabled simply forwards to it.
   */
  public abstract boolean isAvailable();
  
  /** Whether this provider can deliver fixes now. */
  public final boolean isEnabled()
  {
    return isAvailable();
  }
  
  /**
   * Hook run at the end of onRelease. It is separate from the onStop(Map) call that stop makes
   * first.
   */
  public void onStop() {}
  
  @Override
  public final void stop(Map<String, Object> params)
  {
    // If any of these fields is null, as after release, stop does nothing and the wake lock is not
    // removed.
    DelayedTaskScheduler scheduler = this.scheduler;
    Queue<NetworkLocationListener> locationListeners = this.locationListeners;
    Queue<NetworkStateListener> stateListeners = this.stateListeners;
    WakeLockDataService wakeLockService = this.wakeLockService;
    if ((scheduler == null) || (locationListeners == null) || (stateListeners == null) || (wakeLockService == null)) {
      return;
    }
    onStop(params);
    scheduler.stop();
    // Clears location listeners without going through removeLocationListener, so stopNow is not
    // called from inside stop.
    locationListeners.clear();
    synchronized (stateListeners)
    {
      Iterator<NetworkStateListener> iterator = stateListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onNetworkStateChanged();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("NetworkLocationDataService", e);
        }
      }
    }
    // Removing the wake lock comes after the state listeners have been notified.
    wakeLockService.removeWakeLock("NetworkLocationDataService");
  }
  
  public static abstract interface NetworkBroadcastListener
  {
    public abstract void onNetworkLocationBroadcast(LocationFix location);
  }
  
  public static abstract interface NetworkTimeoutListener
  {
    public abstract void onNetworkLocationUpdateTimeout();
  }
  
  public static abstract interface NetworkStateListener
  {
    public abstract void onNetworkStateChanged();
  }
  
  public static abstract interface NetworkLocationListener
  {
    public abstract void onNetworkLocationChanged(LocationFix location);
  }
}
