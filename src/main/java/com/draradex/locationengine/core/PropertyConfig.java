/*
 * Read-only wrapper over a Properties object given at construction. getProperty returns null when
 * the key is absent or the Properties reference is null.
 */
package com.draradex.locationengine.core;

import java.util.Properties;

@SuppressWarnings("all")
public class PropertyConfig<T extends EngineServices> {
  public Properties properties;
  
  
  public PropertyConfig(final Properties props) {
    super();
    this.properties = props;
  }
  
  
  public final String getProperty(final String key) {
    String value = null;

    if (properties != null) {
      value = properties.getProperty(key);
    }

    return value;
  }
}
