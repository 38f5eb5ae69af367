/*
 * Runs a location provider through listener-counted start and stop and fans out each fix. Adding
 * the first location listener calls startNow and removing the last calls stopNow. start takes a
 * wake lock, posts a 60-second timeout task on the scheduler and notifies state listeners, while
 * stop stops the scheduler, clears location listeners, notifies state listeners and drops the wake
 * lock. broadcastLocation calls scheduler.removeCallbacks, records the time to first fix, delivers
 * the fix and then signals broadcast listeners. The scheduler, wake-lock service and timeout
 * runnable are public fields that must be set before start does anything.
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

public abstract class LocationDataService<T extends EngineServices>
  extends LifecycleComponent
{
  /**
   * Wall-clock milliseconds captured in start after onStart has returned.
   */
  long startTime;
  /**
   * Set to -1 by start until the first broadcast. It stays at the field default of 0 if
   * broadcastLocation runs without a prior start, so no time is recorded in that case.
   */
  long timeToFirstFix;
  public Runnable timeoutRunnable;
  public DelayedTaskScheduler scheduler;
  public WakeLockDataService wakeLockService;
  /**
   * All four queues are copied to locals before use and set to null by onRelease. Every method
   * checks its local copy for null, so a released service ignores calls.
   */
  Queue<LocationListener2> locationListeners = new ConcurrentLinkedQueue();
  Queue<StateListener> stateListeners = new ConcurrentLinkedQueue();
  Queue<UpdateTimeoutListener> updateTimeoutListeners = new ConcurrentLinkedQueue();
  Queue<BroadcastListener> broadcastListeners = new ConcurrentLinkedQueue();
  
  /**
   * The removal check and the stopNow call both run under the queue's lock, so a concurrent
   * addLocationListener cannot slip in between them.
   */
  public final void removeLocationListener(LocationListener2 listener)
  {
    Queue<LocationListener2> listeners = this.locationListeners;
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
   * Registers a timeout listener through addIfAbsent. Unlike location listeners, this never starts
   * or stops the service.
   */
  public final void addUpdateTimeoutListener(UpdateTimeoutListener listener)
  {
    Queue<UpdateTimeoutListener> listeners = this.updateTimeoutListeners;
    if (listeners != null) {
      synchronized (listeners)
      {
        CollectionUtil.addIfAbsent(listeners, listener);
      }
    }
  }
  
  public final void broadcastLocation(LocationFix location)
  {
    DelayedTaskScheduler scheduler = this.scheduler;
    Queue<LocationListener2> locationListeners = this.locationListeners;
    Queue<BroadcastListener> broadcastListeners = this.broadcastListeners;
    if ((scheduler == null) || (locationListeners == null) || (broadcastListeners == null)) {
      return;
    }
    // record the delay between start and the first fix
    if (this.timeToFirstFix == -1L) {
      // Example: a start at 10000 ms and a first fix at 13500 ms give 3500. Later fixes leave the
      // value alone until the next start resets it to -1.
      this.timeToFirstFix = (System.currentTimeMillis() - this.startTime);
    }
    // Called on every fix before any listener runs. The timeout runnable posted in start is the
    // only task this class hands to the scheduler.
    scheduler.removeCallbacks();
    synchronized (locationListeners)
    {
      Iterator<LocationListener2> iterator = locationListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          LocationListener2 listener = iterator.next();
          new StringBuilder("broadcasting to ").append(listener.getClass().getName());
          listener.onLocationChanged(location);
        }
        catch (Exception e)
        {
          // An Exception from one listener is printed and logged and the loop carries on, so the
          // other location listeners and the broadcast listeners are still reached.
          e.printStackTrace();
          ErrorLogger.logError("LocationDataService", e);
        }
      }
    }
    // Broadcast listeners get no fix, only a signal, and only after the loop over location
    // listeners has finished.
    synchronized (broadcastListeners)
    {
      Iterator<BroadcastListener> iterator = broadcastListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onLocationBroadcast();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("LocationDataService", e);
        }
      }
    }
  }
  
  public void onData(T data) {}
  
  @Override
  protected final void onRelease()
  {
    // Order: the listener queues first, then the timeout runnable and the scheduler, which is shut
    // down rather than stopped, then the wake-lock reference, and finally the onStop hook.
    Queue<LocationListener2> locationListeners = this.locationListeners;
    if (locationListeners != null)
    {
      locationListeners.clear();
      this.locationListeners = null;
    }
    Queue<StateListener> stateListeners = this.stateListeners;
    if (stateListeners != null)
    {
      stateListeners.clear();
      this.stateListeners = null;
    }
    Queue<UpdateTimeoutListener> updateTimeoutListeners = this.updateTimeoutListeners;
    if (updateTimeoutListeners != null)
    {
      updateTimeoutListeners.clear();
      this.updateTimeoutListeners = null;
    }
    Queue<BroadcastListener> broadcastListeners = this.broadcastListeners;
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
   * The peek test holds when the listener just added is the queue head, that is, when no other
   * listener was registered. A second listener leaves the service running as it is.
   */
  public final void addLocationListener(LocationListener2 listener)
  {
    Queue<LocationListener2> listeners = this.locationListeners;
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
  
  public final void removeUpdateTimeoutListener(UpdateTimeoutListener listener)
  {
    Queue<UpdateTimeoutListener> listeners = this.updateTimeoutListeners;
    if (listeners != null) {
      synchronized (listeners)
      {
        CollectionUtil.removeByIdentity(listeners, listener);
      }
    }
  }
  
  /**
   * If the wake-lock service, scheduler, timeout runnable or state-listener queue is null, start
   * returns before taking the wake lock, so these have to be wired first.
   */
  @Override
  public final void start(Map<String, Object> params)
  {
    WakeLockDataService wakeLockService = this.wakeLockService;
    DelayedTaskScheduler scheduler = this.scheduler;
    Runnable timeoutRunnable = this.timeoutRunnable;
    Queue<StateListener> stateListeners = this.stateListeners;
    if ((wakeLockService == null) || (scheduler == null) || (timeoutRunnable == null) || (stateListeners == null)) {
      return;
    }
    // The wake lock is taken before onStart, so the subclass's start-up runs while it is held.
    // stop removes it under the same tag as its last step.
    wakeLockService.addWakeLock("LocationDataService");
    
    onStart(params);
    
    this.startTime = System.currentTimeMillis();
    this.timeToFirstFix = -1L;
    scheduler.start();
    // Posts the timeout runnable to run after 60000 ms, which is 60 s. The same runnable is also
    // called by start on every restart.
    scheduler.postDelayed(timeoutRunnable, 60000L);
    synchronized (stateListeners)
    {
      Iterator<StateListener> iterator = stateListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onStateChanged();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("LocationDataService", e);
        }
      }
    }
  }
  
  /**
   * The subclass decides whether the provider is available; isEnabled only forwards to this.
   */
  public abstract boolean isAvailable();
  
  /** Whether this provider can deliver fixes now. */
  public final boolean isEnabled()
  {
    return isAvailable();
  }
  
  /**
   * Hook called at the end of onRelease. It is separate from onStop(Map), which stop calls first.
   */
  public void onStop() {}
  
  @Override
  public final void stop(Map<String, Object> params)
  {
    // If any of these fields is null, for example after release, stop does nothing, including not
    // removing the wake lock.
    DelayedTaskScheduler scheduler = this.scheduler;
    Queue<LocationListener2> locationListeners = this.locationListeners;
    Queue<StateListener> stateListeners = this.stateListeners;
    WakeLockDataService wakeLockService = this.wakeLockService;
    if ((scheduler == null) || (locationListeners == null) || (stateListeners == null) || (wakeLockService == null)) {
      return;
    }
    onStop(params);
    scheduler.stop();
    // Clears the location listeners directly rather than through removeLocationListener, so
    // stopNow is not triggered from here.
    locationListeners.clear();
    synchronized (stateListeners)
    {
      Iterator<StateListener> iterator = stateListeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onStateChanged();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("LocationDataService", e);
        }
      }
    }
    // Removing the wake lock comes last, after the state listeners have seen the change.
    wakeLockService.removeWakeLock("LocationDataService");
  }
  
  public static abstract interface BroadcastListener
  {
    public abstract void onLocationBroadcast();
  }
  
  public static abstract interface UpdateTimeoutListener
  {
    public abstract void onLocationUpdateTimeout();
  }
  
  public static abstract interface StateListener
  {
    public abstract void onStateChanged();
  }
  
  public static abstract interface LocationListener2
  {
    public abstract void onLocationChanged(LocationFix location);
  }
}
