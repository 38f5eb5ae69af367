/*
 * Timeout task for a LocationDataService: when run, it detaches every location listener from the
 * service and then tells each update-timeout listener that the wait is over.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Queue;

public final class LocationDataService$1
  implements Runnable
{
  final LocationDataService service;
  
  public LocationDataService$1(LocationDataService service) {
    this.service = service;
  }
  
  @Override
  public final void run()
  {
    Queue locationListeners = this.service.locationListeners;
    Queue updateTimeoutListeners = this.service.updateTimeoutListeners;
    // Either queue is null once the service has been released, and in that case the run does
    // nothing.
    if ((locationListeners != null) && (updateTimeoutListeners != null))
    {
      // no fix arrived in time: drop all location listeners, then notify timeout listeners
      synchronized (locationListeners)
      {
        // removeLocationListener takes this same lock again, which Java allows because monitors
        // are reentrant. The queue's weakly consistent iterator tolerates the removals, and the
        // removal that empties the queue makes the service call stopNow.
        for (LocationDataService.LocationListener2 listener : (Queue<LocationDataService.LocationListener2>) locationListeners) {
          this.service.removeLocationListener(listener);
        }
      }
      synchronized (updateTimeoutListeners)
      {
        Iterator iterator = updateTimeoutListeners.iterator();
        while (iterator.hasNext())
        {
          try
          {
            // The raw queue is cast per element, and any exception from the cast or the callback
            // is caught below so the remaining listeners are still told.
            LocationDataService.UpdateTimeoutListener listener = (LocationDataService.UpdateTimeoutListener) iterator.next();
            new StringBuilder("broadcasting location update timeout=").append(listener.getClass().getName());
            listener.onLocationUpdateTimeout();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            ErrorLogger.logError("LocationDataService", e);
          }
        }
      }
    }
  }
}
