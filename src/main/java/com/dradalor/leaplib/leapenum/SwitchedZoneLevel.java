package com.dradalor.leaplib.leapenum;

/** Possible relay states within the LeapCommandModel class. */
public enum SwitchedZoneLevel {
  /**
   * There is no safe parser here. valueOf accepts only these exact, case-sensitive names.
   */
  On,
  Off,
  Unaffected,
}
