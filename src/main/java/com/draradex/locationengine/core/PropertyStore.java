/*
 * Writable key/value store backed by its own Properties. dispose drops the map, so later reads
 * return null and writes are ignored, and then calls the onDispose hook for subclass cleanup.
 */
package com.draradex.locationengine.core;

import java.util.Properties;

@SuppressWarnings("all")
public class PropertyStore<T extends EngineServices> implements Disposable2 {
  Properties properties;
  
  
  public PropertyStore() {
    properties = new Properties();
  }
  
  
  public String getProperty(final String key) {
    String value = null;

    if (properties != null) {
      value = properties.getProperty(key);
    }

    return value;
  }
  
  
  @Override
  public final void dispose() {
    properties = null;
    onDispose();
  }
  
  
  protected void onDispose() {
    
  }
  
  
  public void setProperty(final String key, final String value) {
    if (properties != null) {
      // Properties.put, inherited from Hashtable, throws NullPointerException for a null key or
      // value.
      properties.put(key, value);
    }
  }
}
