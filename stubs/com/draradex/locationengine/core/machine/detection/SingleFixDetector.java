// Part of the stand-in detectors for the com.draradex location engine: the common part of
// CoarseLocationDetector and NetworkLocationDetector. On its request signal (message: the last fix,
// or null) it listens to its location data service for one fix newer than that and answers its
// owner with the request signal and the fix, or with its timeout signal when the service times out.
// The subclass says how it listens to its own service.
package com.draradex.locationengine.core.machine.detection;

import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.geofence.GeofenceContext;

@SuppressWarnings("all")
abstract class SingleFixDetector extends StateMachine<GeofenceContext> {
  final String requestSignal;
  final String timeoutSignal;
  LocationFix lastFix;
  
  
  SingleFixDetector(final GeofenceContext context, final String requestSignal, final String timeoutSignal) {
    super(context);
    this.requestSignal = requestSignal;
    this.timeoutSignal = timeoutSignal;
  }
  
  
  /** Whether the service is there (it is gone after release). */
  abstract boolean hasService();
  
  /** Listens to the service's fixes and timeouts. */
  abstract void addListeners();
  
  /** Stops listening to the service, if it is still there. */
  abstract void removeListeners();
  
  /** Lets the service go. */
  abstract void dropService();
  
  
  @Override
  protected final void handleStart(final StateMachine sender, final String signal, final Object message) {
    if (requestSignal.equals(signal) && hasService()) {
      lastFix = (LocationFix) message;
      setTrigger(sender, signal);
      addListeners();
    }
  }
  
  
  @Override
  protected final void handleEvent(final StateMachine sender, final String signal, final Object message) {
    // one request at a time: a repeated request while waiting is covered by the pending one
  }
  
  
  final void finish(final String signal, final LocationFix fix) {
    StateMachine o = owner;
    removeListeners();
    setTrigger(null, null);
    if (o != null) {
      o.send(this, signal, fix);
    }
  }
  
  
  /** A fix from the service: the answer, if it is newer than the last fix. */
  final void onFix(final LocationFix location) {
    LocationFix last = lastFix;
    if (trigger != null && location != null && (last == null || location.time > last.time)) {
      finish(requestSignal, location);
    }
  }
  
  
  /** The service timed out. */
  final void onTimeout() {
    if (trigger != null) {
      finish(timeoutSignal, null);
    }
  }
  
  
  @Override
  protected final void release() {
    removeListeners();
    dropService();
    lastFix = null;
  }
}
