// A stand-in for the com.draradex location engine's Callback2 (not in the tree): receives one engine
// event (ingress, egress, dwell).
package com.draradex.locationengine.core.service;

@SuppressWarnings("all")
public interface Callback2<E> {
  public abstract void onEvent(E event);
}
