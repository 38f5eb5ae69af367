/*
 * Timeout task for a NetworkLocationDataService: when run, it detaches every network location
 * listener from the service and then tells each network timeout listener that the wait is over.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Queue;

public final class NetworkLocationDataService$1
  implements Runnable
{
  final NetworkLocationDataService service;
  
  public NetworkLocationDataService$1(NetworkLocationDataService service) {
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
        // removeLocationListener re-enters this same lock, which Java allows because monitors are
        // reentrant. The queue's weakly consistent iterator tolerates the removals, and the
        // removal that leaves the queue empty makes the service call stopNow.
        for (NetworkLocationDataService.NetworkLocationListener listener : (Queue<NetworkLocationDataService.NetworkLocationListener>) locationListeners) {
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
            // Each element is cast from the raw queue, and an exception from the cast or from the
            // callback is caught below so the loop keeps going.
            NetworkLocationDataService.NetworkTimeoutListener listener = (NetworkLocationDataService.NetworkTimeoutListener) iterator.next();
            new StringBuilder("broadcasting network location update timeout=").append(listener.getClass().getName());
            listener.onNetworkLocationUpdateTimeout();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            ErrorLogger.logError("NetworkLocationDataService", e);
          }
        }
      }
    }
  }
}
