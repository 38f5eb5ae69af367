/*
 * A one-method contract for releasing held resources, used by holders, components and stores.
 */
package com.draradex.locationengine.core;

@SuppressWarnings("all")
public interface Disposable2 {
  public abstract void dispose();
}
