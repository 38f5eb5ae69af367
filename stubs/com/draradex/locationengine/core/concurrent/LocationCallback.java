// A stand-in for the com.draradex location engine's LocationCallback (not in the tree): a task that
// a scheduler runs when its delay is up, and that can also be handed a fix.
package com.draradex.locationengine.core.concurrent;

import com.draradex.locationengine.core.location.LocationFix;

@SuppressWarnings("all")
public interface LocationCallback extends Runnable {
  public abstract void onLocation(LocationFix fix);
}
