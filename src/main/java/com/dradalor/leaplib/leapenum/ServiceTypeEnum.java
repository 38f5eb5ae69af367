package com.dradalor.leaplib.leapenum;

/** Service types for LEAP. */
public enum ServiceTypeEnum {
  /** Google Nest service. */
  Nest,

  /** Sonos service. */
  Sonos,

  /* Auto Programmer service. */
  AutoProgrammer,

  /** Unrecognized service type. */
  Unrecognized;

  /** Safely parse a string to an enum. */
  public static ServiceTypeEnum safeValueOf(String serviceType) {
    ServiceTypeEnum ste = Unrecognized;
    // Null is checked first because valueOf throws NullPointerException for null, which the catch
    // below would not handle.
    if (serviceType != null) {
      try {
        ste = valueOf(serviceType);
      } catch (IllegalArgumentException e) {
        ste = Unrecognized;
      }
    }
    return ste;
  }
}
