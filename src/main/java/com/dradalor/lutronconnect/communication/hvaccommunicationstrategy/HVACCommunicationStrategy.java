package com.dradalor.lutronconnect.communication.hvaccommunicationstrategy;

import android.content.Context;

import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.model.HVAC;

/**
 * The HVACCommunicationStrategy represents a strategy for how HVAC related commands should be sent over a particular
 * type of communication link.
 */
public interface HVACCommunicationStrategy {

    /**
     * Sends a comprehensive query to get the current state of the HVAC.
     */
    void queryEverything(Context context, HVAC hvac);

    /**
     * Queries the current temperature and operating mode of the HVAC.
     */
    void queryTemperatureAndMode(Context context, HVAC hvac);

    /**
     * Requests the last known setpoint so the temperature setpoint can be reverted.
     */
    void revertToLastSetpoint(Context context, HVAC hvac);

    /**
     * Sends an update to the current eco/energy saver mode
     * @param isOn If Eco should be turned On
     */
    void sendEcoUpdate(HVAC hvac, boolean isOn);

    /**
     * Sends an update for the HVAC setpoints with the new state
     */
    void sendSetPointUpdate(HVAC hvac, HVACState newState);

    /**
     * Sends an operating mode update to the hvac.
     * @param operatingMode Operating mode to be set for the HVAC.
     */
    void sendOperatingMode(HVAC hvac, HVACHelper.HvacOperatingMode operatingMode);

    /**
     * Sends a fan mode update to the hvac.
     * @param fanMode FanMode to be set for the HVAC.
     */
    void sendFanMode(HVAC hvac, HVACHelper.FanMode fanMode);

    /**
     * Sends an update to the schedule status.
     * @param isOn If schedule should be turned On
     */
    void sendScheduleStatusUpdate(HVAC hvac, boolean isOn);

    /**
     * Sends an update to Nest's away state.
     * @param mode Nest away mode to be set
     */
    void sendNestAwayModeUpdate(HVAC hvac, HVACHelper.NestAwayMode mode);
}
