// A stand-in for the com.draradex location engine's CallbackRegistry (not in the tree): keeps the
// callbacks registered for one kind of engine event and hands each event to all of them.
package com.draradex.locationengine.core.service;

import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.logging.ErrorLogger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("all")
public final class CallbackRegistry<E> {
  final Queue<Callback2<E>> callbacks = new ConcurrentLinkedQueue<Callback2<E>>();
  
  
  public final void register(final Callback2<E> callback) {
    synchronized (callbacks) {
      CollectionUtil.addIfAbsent(callbacks, callback);
    }
  }
  
  
  public final void dispatch(final E event) {
    synchronized (callbacks) {
      for (Callback2<E> callback : callbacks) {
        try {
          callback.onEvent(event);
        } catch (Exception x) {
          ErrorLogger.logError("CallbackRegistry", x);
        }
      }
    }
  }
}
