package com.dradalor.leaplib.leapenum;

/** IPv4 properties for a LEAP network interface. */
public enum IPv4PropertiesTypeEnum {
  /**
   * There is no safe parser here. valueOf throws for any name other than these two.
   */
  StaticIP,
  DHCP,
}
