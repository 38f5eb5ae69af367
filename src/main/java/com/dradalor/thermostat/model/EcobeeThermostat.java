package com.dradalor.thermostat.model;

import com.dradalor.logginglib.LutLog;

import java.io.IOException;

/**
 * Class that models an Ecobee thermostat.
 */
public class EcobeeThermostat extends NetThermostat {
    /**
     * Constructor.
     *
     * @param uid  Device UID
     * @param name Thermostat name
     */
    public EcobeeThermostat(String uid, String name) {
        super(uid, name);
    }

    @Override
    public void updateAwayMode(AwayMode newAwayMode) throws NetThermostatException, IOException {
        LutLog.e(EcobeeThermostat.class.getSimpleName(), "Away mode is not supported for Ecobee thermostats");
    }
}
