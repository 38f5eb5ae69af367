package com.dradalor.leaplib.leapenum;

/** Valid options for whether a feature is enabled or disabled. */
public enum EnableStateEnum {
  Enabled,
  Disabled,
;
  /** Returns EnableStateEnum representation of input string; defaults to Disabled. */
  public static EnableStateEnum safeValueOf(String enabledState) {
    try {
      return valueOf(enabledState);
    } catch (Exception e) {
      // Any unmatched, null or differently cased value reads as Disabled, never Enabled.
      return Disabled;
    }
  };
}
