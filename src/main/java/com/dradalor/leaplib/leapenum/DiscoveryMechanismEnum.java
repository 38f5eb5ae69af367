package com.dradalor.leaplib.leapenum;

import com.fasterxml.jackson.annotation.JsonCreator;

/** Existing and upcoming discovery mechanisms. */
public enum DiscoveryMechanismEnum {
  /** The response to a request for a user to describe the device they are ready to discover. */
  UserInteraction,

  /** The response to a request to discover an unassociated device. */
  UnassociatedDeviceDiscovery,

  /** Unknown. */
  Unknown;

  /** Safely parse a string to an enum. */
  @JsonCreator
  public static DiscoveryMechanismEnum safeValueOf(String value) {
    // Every exception is caught, so both an unrecognized name and null decode to Unknown instead
    // of failing Jackson deserialization.
    try {
      return valueOf(value);
    } catch (Exception e) {
      return Unknown;
    }
  }
}
