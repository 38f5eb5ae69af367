/*
 * Fans out passively received location fixes to listeners, with no scheduler, timeout or wake
 * lock. Adding the first listener calls startNow and removing the last calls stopNow, both under
 * the queue's lock. broadcastLocation delivers each fix to every listener, logging and skipping
 * any that throws. onRelease empties and nulls the queue, which makes later calls no-ops, and then
 * calls onReset.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class PassiveLocationDataService<T extends EngineServices>
  extends LifecycleComponent
{
  Queue<PassiveLocationListener> locationListeners = new ConcurrentLinkedQueue();
  
  public final void removeLocationListener(PassiveLocationListener listener)
  {
    Queue<PassiveLocationListener> localQueue = this.locationListeners;
    if (localQueue != null) {
      synchronized (localQueue)
      {
        // stop once the last listener is gone
        if ((CollectionUtil.removeByIdentity(localQueue, listener)) && (localQueue.peek() == null)) {
          stopNow();
        }
      }
    }
  }
  
  public final void broadcastLocation(LocationFix location)
  {
    // location must not be null: its coordinates are read before the release check, so null throws
    // NullPointerException.
    new StringBuilder("broadcasting passive location data=").append(location.latitude).append(",").append(location.longitude);
    Queue<PassiveLocationListener> localQueue = this.locationListeners;
    if (localQueue == null) {
      return;
    }
    synchronized (localQueue)
    {
      Iterator<PassiveLocationListener> iterator = localQueue.iterator();
      while (iterator.hasNext())
      {
        try
        {
          PassiveLocationListener listener = iterator.next();
          new StringBuilder("broadcasting to ").append(listener.getClass().getName());
          listener.onPassiveLocationChanged(location);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          ErrorLogger.logError("PassiveLocationDataService", e);
        }
      }
    }
  }
  
  public void onData(T data) {}
  
  @Override
  protected final void onRelease()
  {
    Queue<PassiveLocationListener> localQueue = this.locationListeners;
    if (localQueue != null)
    {
      localQueue.clear();
      this.locationListeners = null;
    }
    // Runs after the queue is null, so broadcasts that arrive during or after the hook are
    // dropped.
    onReset();
  }
  
  /**
   * The head check passes when the listener just added is the only one in the queue, so later
   * listeners never call startNow again.
   */
  public final void addLocationListener(PassiveLocationListener listener)
  {
    Queue<PassiveLocationListener> localQueue = this.locationListeners;
    if (localQueue != null) {
      synchronized (localQueue)
      {
        // start as soon as the first listener arrives
        if ((CollectionUtil.addIfAbsent(localQueue, listener)) && (localQueue.peek() == listener)) {
          startNow();
        }
      }
    }
  }
  
  public void onReset() {}
  
  public static abstract interface PassiveLocationListener
  {
    public abstract void onPassiveLocationChanged(LocationFix location);
  }
}
