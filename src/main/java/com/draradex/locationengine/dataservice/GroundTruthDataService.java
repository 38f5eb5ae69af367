/*
 * Lifecycle component holding an event queue that dispatchEvents walks under the queue's lock,
 * logging any exception per element. onRelease empties and nulls the queue, after which
 * dispatchEvents returns at once, and then calls the overridable onReset hook. onData is an empty
 * hook for subclasses.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class GroundTruthDataService<T extends EngineServices>
  extends LifecycleComponent
{
  Queue<Object> events = new ConcurrentLinkedQueue();
  
  public final void dispatchEvents()
  {
    Queue<Object> events = this.events;
    if (events == null) {
      return;
    }
    synchronized (events)
    {
      Iterator<Object> iterator = events.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          
          ErrorLogger.logError("LocationGroundTruthDataService", e);
        }
      }
    }
  }
  
  public void onData(T data) {}
  
  @Override
  protected final void onRelease()
  {
    Queue<Object> events = this.events;
    if (events != null)
    {
      events.clear();
      
      this.events = null;
    }
    // Runs after the queue is already null, so an override cannot reach the old events.
    onReset();
  }
  
  public void onReset() {}
}
