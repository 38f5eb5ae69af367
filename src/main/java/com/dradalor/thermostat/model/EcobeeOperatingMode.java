/*
 * Translates between ecobee operating-mode names and NetThermostat.HvacOperatingMode. Two ecobee
 * modes, heat and auxHeatOnly, both convert to HEAT, so the forward mapping is many-to-one.
 */
package com.dradalor.thermostat.model;

/**
 * Specialized NetThermostat operating modes supported by ecobee.
 * Both heat and auxHeatOnly map to HEAT.
 */
enum EcobeeOperatingMode {
    heat(NetThermostat.HvacOperatingMode.HEAT),
    off(NetThermostat.HvacOperatingMode.OFF),
    cool(NetThermostat.HvacOperatingMode.COOL),
    auto(NetThermostat.HvacOperatingMode.AUTO),
    auxHeatOnly(NetThermostat.HvacOperatingMode.HEAT);

    private static final EcobeeOperatingMode[] lookup = new EcobeeOperatingMode[NetThermostat.HvacOperatingMode.values().length];
    static {
        for (EcobeeOperatingMode mode : EcobeeOperatingMode.values()) {
            // Constants are visited in declaration order, so when two share a generic mode, the
            // one declared last keeps the slot.
            lookup[mode.operatingMode.ordinal()] = mode;
        }
    }

    private final NetThermostat.HvacOperatingMode operatingMode;
    EcobeeOperatingMode(NetThermostat.HvacOperatingMode convertMode) {
        operatingMode = convertMode;
    }

    public NetThermostat.HvacOperatingMode getHvacOperatingMode() {
        return operatingMode;
    }

    public static EcobeeOperatingMode lookup(NetThermostat.HvacOperatingMode mode) {
        // The table holds auxHeatOnly for HEAT, so plain heat is returned explicitly
        if (mode == NetThermostat.HvacOperatingMode.HEAT) {
            return heat;
        }
        // If HvacOperatingMode has values that no constant maps to, their slots stay null and null
        // is returned.
        return lookup[mode.ordinal()];
    }
    public static EcobeeOperatingMode getEcobeeOperatingMode(String value) {
        // valueOf matches the exact constant name, for example "auxHeatOnly", and throws
        // IllegalArgumentException for anything else.
        return EcobeeOperatingMode.valueOf(value);
    }
}
