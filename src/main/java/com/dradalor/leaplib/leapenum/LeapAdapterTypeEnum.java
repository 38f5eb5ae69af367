package com.dradalor.leaplib.leapenum;

/** Types of client side network adapters supported by Leap. */
public enum LeapAdapterTypeEnum {
  /**
   * valueOf is case-sensitive, so only "Ethernet" and "WiFi" match exactly.
   */
  Ethernet,
  WiFi,
}
