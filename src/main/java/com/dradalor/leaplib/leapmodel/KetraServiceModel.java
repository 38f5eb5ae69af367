package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Defines a Ketra Service properties, consists of following properties - KetraPropertiesModel.
 * Ketra service extends from LeapBaseService, mainly serve for transmitting common leap referenced
 * used properties.
 */
public class KetraServiceModel extends LeapBaseServiceModel {
  /**
   * This maps the "KetraProperties" key and is null when the key is absent. The getter and setter
   * pass the same object through without copying. Everything else comes from LeapBaseServiceModel.
   */
  @JsonProperty("KetraProperties")
  private KetraPropertiesModel mKetraProperties;

  /** @return Ketra properties */
  public KetraPropertiesModel getKetraProperties() {
    return mKetraProperties;
  }

  /** @param properties Ketra properties */
  public void setKetraProperties(KetraPropertiesModel properties) {
    this.mKetraProperties = properties;
  }
}
