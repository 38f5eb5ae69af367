package com.dradalor.leaplib.leapenum;

import com.fasterxml.jackson.annotation.JsonCreator;

/** Logic for zone availability updates as they depend on configuration and network availability. */
public enum ZoneAvailabilityEnum {
  Available,
  Unavailable,
  Mixed,
  Unknown;

  /**
   * Jackson uses this factory when decoding, so unmatched or null values become Unknown instead of
   * an error.
   */
  @JsonCreator
  public static ZoneAvailabilityEnum safeValueOf(String value) {
    try {
      return valueOf(value);
    } catch (Exception e) {
      return Unknown;
    }
  }
}
