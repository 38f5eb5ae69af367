/*
 * Maps Honeywell operating-mode names onto the shared HvacOperatingMode values and back. Each
 * constant carries its shared mode. A static table indexed by the shared mode's ordinal gives the
 * reverse direction, and lookup handles AUTO separately from that table.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.model.NetThermostat.HvacOperatingMode;

enum HoneywellOperatingMode {
    EmergencyHeat(HvacOperatingMode.EM_HEAT),
    Heat(HvacOperatingMode.HEAT),
    Off(HvacOperatingMode.OFF),
    Cool(HvacOperatingMode.COOL),
    AutoHeat(HvacOperatingMode.AUTO),
    AutoCool(HvacOperatingMode.AUTO),
    Auto(HvacOperatingMode.AUTO),
    SouthernAway(HvacOperatingMode.DRY),
    DHWOff(HvacOperatingMode.UNKNOWN),
    DHWOn(HvacOperatingMode.UNKNOWN);

    private final HvacOperatingMode operatingMode;

    HoneywellOperatingMode(HvacOperatingMode convertMode) {
        operatingMode = convertMode;
    }

    public HvacOperatingMode getHvacOperatingMode() {
        return operatingMode;
    }

    /**
     * Filled in declaration order, so when constants share a mode the last one wins: AUTO holds
     * Auto, UNKNOWN holds DHWOn, and unnamed modes such as ECO stay null.
     */
    private static final HoneywellOperatingMode[] lookup = new HoneywellOperatingMode[HvacOperatingMode.values().length];

    static {
        for (HoneywellOperatingMode s : values()) {
            lookup[s.operatingMode.ordinal()] = s;
        }
    }

    /**
     * AUTO depends on the device family instead of the table: true gives Auto, false gives
     * AutoCool.
     */
    public static HoneywellOperatingMode lookup(HvacOperatingMode mode, boolean isLyric) {
        if (mode == HvacOperatingMode.AUTO) {
            return isLyric ? Auto : AutoCool;
        } else {
            return lookup[mode.ordinal()];
        }
    }

}
