/*
 * Fans out ErrorData records to registered ErrorListener callbacks. Callers add listeners straight
 * to the public queue. notifyListeners walks that queue under its lock, and onRelease empties and
 * nulls it so later notifications return without work. Starting and stopping do nothing here.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.core.data.ErrorData;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ErrorDataService<T extends EngineServices>
  extends LifecycleComponent
{
  /**
   * Public, and set to null by onRelease, so code that adds listeners directly has to check for
   * null after release.
   */
  public Queue<ErrorListener> listeners = new ConcurrentLinkedQueue();
  
  public final void notifyListeners(ErrorData data)
  {
    Queue<ErrorListener> listeners = this.listeners;
    if (listeners == null) {
      return;
    }
    synchronized (listeners)
    {
      Iterator<ErrorListener> iterator = listeners.iterator();
      while (iterator.hasNext())
      {
        try
        {
          iterator.next().onEvent(data);
        }
        catch (Exception e)
        {
          // An exception from one listener is printed and logged, and delivery then goes on to the
          // next listener.
          e.printStackTrace();
          
          ErrorLogger.logError("ErrorDataService", e);
        }
      }
    }
  }
  
  @Override
  protected final void onStart(Map<String, Object> params) {}
  
  @Override
  protected final void onRelease()
  {
    Queue<ErrorListener> listeners = this.listeners;
    if (listeners != null)
    {
      listeners.clear();
      
      this.listeners = null;
    }
  }
  
  @Override
  protected final void onStop(Map<String, Object> params) {}
  
  public static abstract interface ErrorListener
  {
    public abstract void onEvent(ErrorData data);
  }
}
