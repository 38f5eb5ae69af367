/*
 * Translates Nest operating-mode strings to and from the shared HvacOperatingMode. Names match the
 * lowercase constants except HEATCOOL, which Nest spells "heat-cool", so parsing and toString both
 * special-case it. Unrecognised strings become unknown instead of throwing.
 */
package com.dradalor.thermostat.model;

import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.thermostat.model.NetThermostat.HvacOperatingMode;

enum NestOperatingMode {
    heat(HvacOperatingMode.HEAT),
    off(HvacOperatingMode.OFF),
    cool(HvacOperatingMode.COOL),
    heatcool(HvacOperatingMode.HEATCOOL),
    eco(HvacOperatingMode.ECO),
    unknown(HvacOperatingMode.UNKNOWN)
    ;

    private final HvacOperatingMode operatingMode;

    NestOperatingMode(HvacOperatingMode convertMode) {
        operatingMode = convertMode;
    }

    public HvacOperatingMode getHvacOperatingMode() {
        return operatingMode;
    }

    /**
     * Each constant has its own shared mode, so the six mapped modes resolve, while AUTO, EM_HEAT,
     * DRY and FAN give null.
     */
    private static final NestOperatingMode[] lookup = new NestOperatingMode[NetThermostat.HvacOperatingMode.values().length];

    static {
        for (NestOperatingMode s : NestOperatingMode.values()) {
            lookup[s.operatingMode.ordinal()] = s;
        }
    }

    public static NestOperatingMode lookup(HvacOperatingMode mode) {
        return lookup[mode.ordinal()];
    }

    private static final String NEST_AUTO_MODE = "heat-cool";
    /**
     * The "heat-cool" check ignores case but valueOf does not, so "Heat" is reported to crash
     * reporting and returns unknown; a null string throws NullPointerException at the first
     * comparison.
     */
    public static NestOperatingMode getNestOperatingMode(String value) {
        if(value.equalsIgnoreCase(NEST_AUTO_MODE)) {
            return heatcool;
        } else {
            try {
                return valueOf(value);
            }
            catch (IllegalArgumentException e) {
                CrashReportingManager.logHandledException(e);
                return unknown;
            }
        }
    }

    @Override
    public String toString() {
        if(operatingMode == HvacOperatingMode.HEATCOOL) {
            return NEST_AUTO_MODE;
        }
        return super.toString();
    }
}
