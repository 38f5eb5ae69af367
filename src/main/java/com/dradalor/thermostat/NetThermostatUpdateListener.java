package com.dradalor.thermostat;

import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatException;
import com.dradalor.thermostat.model.NetThermostatService;

/**
 * Listener Callback for when things change on the NetThermostat
 */
public interface NetThermostatUpdateListener {

    /*
     * Method called when we have refreshed all the data from the service
     */
    void onThermostatDataRefreshed(NetThermostatService netThermostatService, Exception e);

    /*
     * Called when the thermostat data changes
     */
    void onThermostatDataChanged(NetThermostat netThermostat);

    /*
     * Called when we are not able to get thermostat data
     */
    void onConnectionFailure(NetThermostatService netThermostatService);

    /*
     * called when there is an error on the network thermostat
     */
    void onError(NetThermostat netThermostat, NetThermostatException netThermostatException);

    /*
     * called when the temperature changes
     */
    void onTemperatureChanged(NetThermostat netThermostat);

    /*
     * called when the operating mode(cool/heat) changes
     */
    void onOperatingModeChanged(NetThermostat netThermostat);

    /*
     * called when the fanmode of the thermostat changes
     */
    void onFanModeChanged(NetThermostat netThermostat);

    /*
     * called when the away mode of the thermostat changes
     */
    void onAwayModeChanged(NetThermostat netThermostat);

    /*
     * called when the schedule of the thermostat changes
     */
    void onScheduleStatusChanged(NetThermostat netThermostat);

    /*
     * called when the setpoint changes
     */
    void onSetpointChanged(NetThermostat netThermostat);

}
