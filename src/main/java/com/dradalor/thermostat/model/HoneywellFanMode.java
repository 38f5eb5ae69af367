/*
 * Converts Honeywell fan-mode names to and from NetThermostat.FanMode. Each constant wraps one
 * generic mode, and the table filled at class load reverses the mapping by ordinal.
 */
package com.dradalor.thermostat.model;

/**
 * Specialized NetThermostat fan modes supported by Honeywell.
 */
enum HoneywellFanMode {
    Auto(NetThermostat.FanMode.AUTO),
    On(NetThermostat.FanMode.ON),
    /**
     * Honeywell's Circulate stands for the generic CYCLE mode, and FollowSchedule stands for
     * SCHEDULE.
     */
    Circulate(NetThermostat.FanMode.CYCLE),
    FollowSchedule(NetThermostat.FanMode.SCHEDULE);

    private static final HoneywellFanMode[] lookup = new HoneywellFanMode[NetThermostat.FanMode.values().length];
    static {
        for (HoneywellFanMode mode : HoneywellFanMode.values()) {
            lookup[mode.fanMode.ordinal()] = mode;
        }
    }

    private final NetThermostat.FanMode fanMode;
    HoneywellFanMode(NetThermostat.FanMode convertMode) {
        fanMode = convertMode;
    }

    public NetThermostat.FanMode getFanMode() {
        return fanMode;
    }

    public static HoneywellFanMode lookup(NetThermostat.FanMode mode) {
        // A null mode throws NullPointerException from ordinal().
        return lookup[mode.ordinal()];
    }
}
