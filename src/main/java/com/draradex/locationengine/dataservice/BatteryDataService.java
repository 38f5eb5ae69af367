/*
 * Tracks an enabled flag for a lifecycle component and guards a queue of pending events that its
 * methods share. start seeds the flag from the subclass's isEnabled before handing off to onStart,
 * and setEnabled acts only on its first call or on a real change of value. onRelease drops the
 * owner reference and empties and nulls the queue, so later setEnabled calls return at once, and
 * then calls the onReset hook.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BatteryDataService<T extends EngineServices>
  extends LifecycleComponent
{
  Queue<Object> pendingEvents;
  
  int savedState = -1;
  /**
   * Holds three states: -1 before any setEnabled call, then 1 for enabled or 0 for disabled.
   */
  int enabledState = -1;
  
  OwnerRef owner = new OwnerRef(this);
  
  public BatteryDataService()
  {
    this.pendingEvents = new ConcurrentLinkedQueue();
  }
  
  public final void setEnabled(boolean enabled)
  {
    Queue<Object> pendingEvents = this.pendingEvents;
    if (pendingEvents == null)
    {
      return;
    }
    // Example: with enabledState at 1, setEnabled(true) changes nothing, while setEnabled(false)
    // stores 0 and walks the queue under its lock.
    int enabledState = this.enabledState;
    // -1 means no state has been recorded yet; otherwise only react to a change
    if ((enabledState == -1) || (enabledState == 1) != enabled)
    {
      this.enabledState = (enabled ? 1 : 0);
      synchronized (pendingEvents)
      {
        Iterator<Object> iterator = pendingEvents.iterator();
        while (iterator.hasNext())
        {
          try
          {
            iterator.next();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            
            ErrorLogger.logError("BatteryDataService", e);
          }
        }
      }
    }
  }
  
  @Override
  public final void start(Map<String, Object> params)
  {
    setEnabled(isEnabled());
    
    onStart(params);
  }
  
  @Override
  protected final void onRelease()
  {
    this.owner = null;
    
    Queue<Object> pendingEvents = this.pendingEvents;
    if (pendingEvents != null)
    {
      pendingEvents.clear();
      
      this.pendingEvents = null;
    }
    onReset();
  }
  
  public abstract boolean isEnabled();
  
  public void onReset() {}
  
  static final class OwnerRef
  {
    BatteryDataService service;
    
    OwnerRef(BatteryDataService service)
    {
      this.service = service;
    }
  }
}
