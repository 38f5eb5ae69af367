// A stand-in for the com.draradex location engine's StateMachine (not in the tree): the base of the
// engine's detectors. A machine is idle until a signal starts it (handleStart); the machine that
// started it, its owner, is set with setTrigger, and while it has a trigger every further signal
// goes to handleEvent. Signals are handled at once, on the sender's thread, one at a time.
package com.draradex.locationengine.core.machine;

import com.draradex.locationengine.core.Disposable2;
import com.draradex.logging.ErrorLogger;

@SuppressWarnings("all")
public abstract class StateMachine<T> implements Disposable2 {
  public T context;
  /** The machine that started this one; null while idle. */
  public StateMachine owner;
  /** The signal that started this one; null while idle. */
  public String trigger;
  boolean disposed;
  
  
  public StateMachine(final T context) {
    super();
    this.context = context;
  }
  
  
  public final void send(final StateMachine sender, final String signal, final Object message) {
    if (disposed) {
      return;
    }
    try {
      if (trigger == null) {
        handleStart(sender, signal, message);
      } else {
        handleEvent(sender, signal, message);
      }
    } catch (Exception x) {
      ErrorLogger.logError(getClass().getSimpleName(), x);
    }
  }
  
  
  /** Sets (or, with nulls, clears) the owner and the signal this machine runs for. */
  protected final void setTrigger(final StateMachine sender, final String signal) {
    owner = sender;
    trigger = signal;
  }
  
  
  @Override
  public final synchronized void dispose() {
    if (!disposed) {
      disposed = true;
      setTrigger(null, null);
      release();
      context = null;
    }
  }
  
  
  protected abstract void handleStart(StateMachine sender, String signal, Object message);
  
  protected abstract void handleEvent(StateMachine sender, String signal, Object message);
  
  protected abstract void release();
}
