/*
 * Adapts the Telnet strategy to thermostats that use one setpoint plus drift values. It moves the
 * setpoint query and the setpoint command to action code 18, and sends one setpoint with two drift
 * values in place of separate heat and cool setpoints. Every other query and command comes
 * unchanged from SystemHVACCommStrategy, whose queryEverything and revertToLastSetpoint pick up
 * the overridden query.
 */
package com.dradalor.lutronconnect.communication.hvaccommunicationstrategy;

import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.HVAC;

/**
 * HVAC comm strategy used to communicate with thermostats that use a single setpoint with drift values.
 */
public class SingleSetPointDriftHVACCommStrategy extends SystemHVACCommStrategy {

    private static final String ACTION_GET_SET_TEMPERATURE_SETPOINT_F = "18";

    public SingleSetPointDriftHVACCommStrategy(boolean isFractionalSetpointSupported) {
        super(isFractionalSetpointSupported);
    }

    @Override
    protected String getSetpointCommand(HVAC hvac) {
        // For example, integration id 5 gives "?HVAC,5,18".
        return QUERY_TELNET_COMMAND + hvac.getIntegrationId() + DELIMITER_TELNET_COMMAND + ACTION_GET_SET_TEMPERATURE_SETPOINT_F;
    }

    @Override
    public void sendSetPointUpdate(final HVAC hvac, final HVACState newState) {
        // Only the heat setpoint is used, truncated unless fractional setpoints are on, and the
        // same unaffected drift value fills both the negative and positive drift slots.
        sendSetPointUpdate(hvac,
                           getSetPointValue(newState.getHeatSetPoint()),
                           newState.getUnaffectedDriftValue(),
                           newState.getUnaffectedDriftValue());
    }

    /**
     * Sends an HVAC temperature setpoint change to the hvac.
     */
    private void sendSetPointUpdate(HVAC hvac, double singleSetpoint, double negativeDriftF, double positiveDriftF) {
        // Doubles append in decimal form, so heat setpoint 72.6 without fractional support and
        // drift 2.0 on id 5 give "#HVAC,5,18,72.0,2.0,2.0".
        final StringBuilder builder = new StringBuilder();
        builder.append(EXECUTE_TELNET_COMMAND).
                append(hvac.getIntegrationId()).
                append(DELIMITER_TELNET_COMMAND).
                append(ACTION_GET_SET_TEMPERATURE_SETPOINT_F).
                append(DELIMITER_TELNET_COMMAND).
                append(singleSetpoint).
                append(DELIMITER_TELNET_COMMAND).
                append(negativeDriftF).
                append(DELIMITER_TELNET_COMMAND).
                append(positiveDriftF);
        TelnetManager.getInstance().sendCommands(builder.toString());
    }
}
