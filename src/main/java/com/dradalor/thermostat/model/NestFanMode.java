/*
 * Converts between Nest's boolean fan flag and the shared FanMode, where true is START and false
 * is STOP.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.model.NetThermostat.FanMode;

enum NestFanMode {
    Stop(FanMode.STOP),
    Start(FanMode.START);

    private final FanMode fanMode;

    NestFanMode(FanMode convertMode) {
        fanMode = convertMode;
    }

    public FanMode getFanMode() {
        return fanMode;
    }

    /**
     * Only the START and STOP slots are filled, so lookup returns null for any other FanMode, such
     * as AUTO.
     */
    private static final NestFanMode[] lookup = new NestFanMode[FanMode.values().length];

    static {
        for (NestFanMode s : NestFanMode.values()) {
            lookup[s.fanMode.ordinal()] = s;
        }
    }

    public static FanMode getFanMode(boolean value) {
        return value ? FanMode.START : FanMode.STOP;
    }

    public boolean getBooleanForFanMode() {
        return fanMode == FanMode.START;
    }

    public static NestFanMode lookup(FanMode mode) {
        return lookup[mode.ordinal()];
    }
}
