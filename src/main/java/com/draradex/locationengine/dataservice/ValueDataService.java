/*
 * Holds a nullable Float reading for subclasses and starts or stops along with its value-change
 * listeners: the first add calls startNow and the last removal calls stopNow. startNow is
 * overridden here to clear the stale value and call onStart with a null map. onRelease clears the
 * value, empties and nulls the queue, then calls onReset.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.locationengine.util.CollectionUtil;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class ValueDataService<T extends EngineServices>
  extends LifecycleComponent
{
  /**
   * Null until a subclass stores a reading, and reset to null on each startNow and on release, so
   * readers have to handle null.
   */
  public Float value;
  public Queue<ValueChangeListener> listeners = new ConcurrentLinkedQueue();
  
  public final void removeValueChangeListener(ValueChangeListener listener)
  {
    Queue<ValueChangeListener> localQueue = this.listeners;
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
  
  @Override
  protected final void onRelease()
  {
    this.value = null;
    Queue<ValueChangeListener> localQueue = this.listeners;
    if (localQueue != null)
    {
      localQueue.clear();
      this.listeners = null;
    }
    onReset();
  }
  
  public final void addValueChangeListener(ValueChangeListener listener)
  {
    Queue<ValueChangeListener> localQueue = this.listeners;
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
  
  @Override
  public final void startNow()
  {
    this.value = null;
    // On this path the subclass's onStart receives null params, so it must not read from the map.
    onStart((Map<String, Object>) null);
  }
  
  public static abstract interface ValueChangeListener
  {
    public abstract void onValueChanged();
  }
}
