package com.dradalor.leaplib.leapenum;

/** Server types available in LEAP. */
public enum ServerTypeEnum {
  /** Legacy Integration Protocol. */
  LIP,

  /** Dradalor Entity Access Protocol. */
  LEAP,

  UNKNOWN;

  /** Safely parse a string to an enum. */
  public static ServerTypeEnum safeValueOf(String serverTypeName) {
    ServerTypeEnum ste;
    try {
      // Only IllegalArgumentException is caught. A null name makes valueOf throw
      // NullPointerException, which propagates to the caller.
      ste = valueOf(serverTypeName);

    } catch (IllegalArgumentException e) {
      ste = UNKNOWN;
    }
    return ste;
  }
}
