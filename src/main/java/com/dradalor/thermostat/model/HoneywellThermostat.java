/*
 * Honeywell thermostat model that adds a next-scheduled-event time and a location ID to the shared
 * state, and replaces away-mode updates with a logged error.
 */
package com.dradalor.thermostat.model;

import com.dradalor.logginglib.LutLog;

import java.io.IOException;

class HoneywellThermostat extends NetThermostat {

    private String mNextScheduledEvent;
    private Integer mLocationID;


    HoneywellThermostat(String uid, String name) {
        super(uid, name);
    }

    void setNextScheduledEvent(String time) {
        mNextScheduledEvent = time;
    }

    String getNextScheduledEvent() {
        return mNextScheduledEvent;
    }

    Integer getLocationID(){
        return mLocationID;
    }
    void setLocationID(Integer locatonID){
        mLocationID = locatonID;
    }

    /**
     * Overrides the base delegation: nothing reaches the service and no exception is thrown, so
     * the log entry is the caller's only sign of failure.
     */
    @Override
    public void updateAwayMode(AwayMode newAwayMode) throws NetThermostatException, IOException {
        LutLog.e(HoneywellThermostat.class.getSimpleName(), "Away mode is not supported for Honeywell thermostats");
    }
}
