/*
 * Maps ecobee fan-mode names to and from NetThermostat.FanMode: each constant wraps one generic
 * mode, and a table filled at class load, indexed by that mode's ordinal, gives the reverse
 * direction.
 */
package com.dradalor.thermostat.model;

/**
 * Specialized NetThermostat fan modes supported by ecobee.
 */
enum EcobeeFanMode {
    on(NetThermostat.FanMode.ON),
    auto(NetThermostat.FanMode.AUTO);

    private static final EcobeeFanMode[] lookup = new EcobeeFanMode[NetThermostat.FanMode.values().length];
    static {
        for (EcobeeFanMode mode : EcobeeFanMode.values()) {
            lookup[mode.fanMode.ordinal()] = mode;
        }
    }

    private final NetThermostat.FanMode fanMode;
    EcobeeFanMode(NetThermostat.FanMode convertMode) {
        fanMode = convertMode;
    }

    public NetThermostat.FanMode getFanMode() {
        return fanMode;
    }

    public static EcobeeFanMode lookup(NetThermostat.FanMode mode) {
        // Only ON and AUTO have entries, so other modes such as CYCLE return null.
        return lookup[mode.ordinal()];
    }
    public static EcobeeFanMode getEcobeeFanMode(String value) {
        // valueOf is case-sensitive and throws IllegalArgumentException unless the string is
        // exactly "on" or "auto".
        return EcobeeFanMode.valueOf(value);
    }
}
