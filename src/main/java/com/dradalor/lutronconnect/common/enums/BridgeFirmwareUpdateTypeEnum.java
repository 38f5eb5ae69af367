/*
 * Outcomes of a bridge firmware check, from power cycle or update needed to unknown.
 */
package com.dradalor.lutronconnect.common.enums;

public enum BridgeFirmwareUpdateTypeEnum {
    MIN_LEAP_POWER_CYCLE_BRIDGE,
    MIN_LEAP_FIRMWARE_UPDATE_REQUIRED,
    UPDATE_ASSISTANCE_REQUIRED,
    NO_UPDATE_ASSISTANCE_REQUIRED,
    UNKNOWN
}
