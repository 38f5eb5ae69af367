/*
 * Maps Honeywell schedule states onto the shared ScheduleStatus and back; the reverse table is
 * filled by hand, so only ON and OFF resolve.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.model.NetThermostat.ScheduleStatus;

enum HoneywellScheduleStatus {
    Scheduled(ScheduleStatus.ON),
    Temporary(ScheduleStatus.ON),
    Hold(ScheduleStatus.OFF),
    VacationHold(ScheduleStatus.UNKNOWN);

    private final ScheduleStatus status;

    HoneywellScheduleStatus(ScheduleStatus convertMode) {
        status = convertMode;
    }

    public ScheduleStatus getScheduleStatus() {
        return status;
    }

    /**
     * ON gives Scheduled and OFF gives Hold; UNKNOWN and NONE stay null, and lookup never returns
     * Temporary or VacationHold.
     */
    private static final HoneywellScheduleStatus[] lookup = new HoneywellScheduleStatus[NetThermostat.ScheduleStatus.values().length];

    static {
        lookup[ScheduleStatus.ON.ordinal()] = Scheduled;
        lookup[ScheduleStatus.OFF.ordinal()] = Hold;
    }

    public static HoneywellScheduleStatus lookup(ScheduleStatus mode) {
        return lookup[mode.ordinal()];
    }
}
