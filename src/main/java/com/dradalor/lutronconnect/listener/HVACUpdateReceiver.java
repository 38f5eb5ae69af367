package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.model.HVAC;

/**
 * This interface needs to be implemented by classes that need to listen to HVAC updates.
 */
public interface HVACUpdateReceiver {
    /**
     * This method will be called for hvac updates.
     *
     * @param hvacState available hvac states like TEMPERATURE, COOL_SETPOINT, HEAT_SETPOINT, FAN,MODE.
     */
    void hvacUpdateReceived(HVACState hvacState);

    /**
     * This method will be used for getting the hvac upon received hvac updates.
     *
     * @return the hvac.
     */
    HVAC getHvac();

    /**
     * This method will be used for getting the integrationID of the hvac.
     *
     * @return integration Id
     */
    int integrationID();
}
