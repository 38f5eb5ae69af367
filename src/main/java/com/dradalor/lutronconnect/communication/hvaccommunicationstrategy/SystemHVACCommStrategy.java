/*
 * Drives HVAC reads and writes over Telnet by building text commands and handing them to the
 * TelnetManager singleton. Queries take the form "?HVAC,<integrationId>,<action>" and commands the
 * form "#HVAC,<integrationId>,<action>,<values>", built from the delimiter and action constants
 * below. queryEverything sends the setpoint, fan, eco, call status and schedule queries together
 * with the temperature and mode queries in one batch. The setpoint query comes from the
 * overridable getSetpointCommand, and setpoint values pass through getSetPointValue; a subclass
 * builds on both. Nest away mode is not supported and is only logged.
 */
package com.dradalor.lutronconnect.communication.hvaccommunicationstrategy;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.HVAC;

/**
 * HVAC comm strategy used for System HVAC.
 *
 * Sends Telnet commands for reading/updating HVAC.
 */
public class SystemHVACCommStrategy implements HVACCommunicationStrategy {
    /**
     * Constants that start with this delimiter append straight after the integration id; the query
     * and command prefixes already end with one.
     */
    protected static final String DELIMITER_TELNET_COMMAND = ",";
    protected static final String QUERY_TELNET_COMMAND = "?HVAC,";
    protected static final String EXECUTE_TELNET_COMMAND = "#HVAC,";
    private static final String GET_CURRENT_TEMP_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "1";
    /**
     * Shares action code 2 with the setpoints query; the #HVAC prefix makes it a write, and its
     * trailing delimiter leads into the two setpoint values.
     */
    private static final String SET_TEMPERATURE_SETPOINT = DELIMITER_TELNET_COMMAND + "2" + DELIMITER_TELNET_COMMAND;
    private static final String GET_SETPOINTS_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "2";
    private static final String GET_MODE_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "3";
    private static final String GET_FAN_MODE_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "4";
    private static final String GET_ECO_MODE_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "5";
    private static final String GET_ECO_MODIFIER_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "6";
    private static final String GET_SCHEDULE_STATUS_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "7";
    private static final String GET_CALL_STATUS_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "14";
    private static final String CHANGE_OP_MODE_COMMAND = DELIMITER_TELNET_COMMAND + "3" + DELIMITER_TELNET_COMMAND;
    private static final String CHANGE_FAN_MODE_COMMAND = DELIMITER_TELNET_COMMAND + "4" + DELIMITER_TELNET_COMMAND;
    /**
     * Eco and schedule encode on and off in opposite order: eco on is value 2, while schedule on
     * is value 1.
     */
    private static final String SET_ECO_ON_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "5" + DELIMITER_TELNET_COMMAND + "2";
    private static final String SET_ECO_OFF_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "5" + DELIMITER_TELNET_COMMAND + "1";
    private static final String SET_SCHEDULE_ON_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "7" + DELIMITER_TELNET_COMMAND + "1";
    private static final String SET_SCHEDULE_OFF_TELNET_COMMAND = DELIMITER_TELNET_COMMAND + "7" + DELIMITER_TELNET_COMMAND + "2";

    /**
     * False unless set by the one-argument constructor, so the no-argument constructor gives
     * truncated setpoints.
     */
    private boolean mIsFractionalSetpointSupported = false;

    public SystemHVACCommStrategy() {}

    public SystemHVACCommStrategy(final boolean isFractionalSetpointSupported) {
        mIsFractionalSetpointSupported = isFractionalSetpointSupported;
    }

    /**
     * Return the setpoint value
     * without truncation only if it supports fractional setPoint
     */
    protected double getSetPointValue(final double setpoint) {
        // The int cast truncates toward zero and the result widens back to double: 72.9 becomes
        // 72.0, and 72.5 stays 72.5 only when fractional setpoints are supported.
        return mIsFractionalSetpointSupported ? setpoint : (int) setpoint;
    }

    @Override
    public void queryEverything(final Context context, final HVAC hvac) {
        // With integration id 5 the first entry is "?HVAC,5,2" here, or "?HVAC,5,18" in the
        // single-setpoint subclass, and the other five end in 4, 5, 6, 14 and 7.
        final String[] commands = {
                getSetpointCommand(hvac),
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_FAN_MODE_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_ECO_MODE_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_ECO_MODIFIER_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_CALL_STATUS_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_SCHEDULE_STATUS_TELNET_COMMAND
        };
        final String[] baseCommands = getTemperatureAndModeCommands(hvac);
        // The temperature and mode queries go after the six above, giving eight commands in one
        // sendCommands call, in that order.
        final String[] finalCommands = new String[commands.length + baseCommands.length];
        System.arraycopy(commands, 0, finalCommands, 0, commands.length);
        System.arraycopy(baseCommands, 0, finalCommands, commands.length, baseCommands.length);
        TelnetManager.getInstance().sendCommands(finalCommands);
    }

    /**
     * Overridable hook that both queryEverything and revertToLastSetpoint go through.
     */
    protected String getSetpointCommand(final HVAC hvac) {
        return QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_SETPOINTS_TELNET_COMMAND;
    }

    @Override
    public void revertToLastSetpoint(final Context context, final HVAC hvac) {
        // This uses getSetpointCommand, so the single-setpoint
        // subclass reverts through its own setpoint query.
        TelnetManager.getInstance().sendCommands(getSetpointCommand(hvac));
    }

    @Override
    public void sendEcoUpdate(final HVAC hvac, final boolean isOn) {
        // Sends "#HVAC,<id>,5,2" to turn eco on and "#HVAC,<id>,5,1" to turn it off.
        if(isOn) {
            TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + hvac.getIntegrationId() + SET_ECO_ON_TELNET_COMMAND);

        } else {
            TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + hvac.getIntegrationId() + SET_ECO_OFF_TELNET_COMMAND);
        }
    }

    @Override
    public void sendSetPointUpdate(final HVAC hvac, final HVACState newState) {
        // Heat and cool setpoints pass through the same truncation rule before formatting.
        sendSetPointUpdate(hvac,
                           getSetPointValue(newState.getHeatSetPoint()),
                           getSetPointValue(newState.getCoolSetPoint()));
    }

    /**
     * Sends an HVAC temperature setpoint change to the hvac.
     *
     * @param hvac          hvac to update.
     * @param heatSetpoint  New heat setpoint
     * @param coolSetpoint  New cool setpoint
     */
    private void sendSetPointUpdate(final HVAC hvac,
                                    final double heatSetpoint,
                                    final double coolSetpoint) {
        // Heat 72.0 and cool 76.0 on id 5 produce "#HVAC,5,2,72.0,76.0"; the values keep their .0
        // because StringBuilder appends doubles in decimal form.
        final StringBuilder builder = new StringBuilder();
        builder.append(EXECUTE_TELNET_COMMAND).
                append(hvac.getIntegrationId()).
                append(SET_TEMPERATURE_SETPOINT).
                append(heatSetpoint).
                append(DELIMITER_TELNET_COMMAND).
                append(coolSetpoint);
        TelnetManager.getInstance().sendCommands(builder.toString());
    }

    @Override
    public void sendOperatingMode(final HVAC hvac, final HVACHelper.HvacOperatingMode operatingMode) {
        // The mode's value follows action code 3 directly, giving "#HVAC,<id>,3,<value>".
        TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + hvac.getIntegrationId() + CHANGE_OP_MODE_COMMAND + operatingMode.getValue());
    }

    @Override
    public void sendFanMode(final HVAC hvac, final HVACHelper.FanMode fanMode) {
        // Same shape with action code 4 and the fan mode's value.
        TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + hvac.getIntegrationId() + CHANGE_FAN_MODE_COMMAND + (fanMode.getValue()));
    }

    @Override
    public void sendScheduleStatusUpdate(final HVAC hvac, final boolean isOn) {
        // The strings sent are "#HVAC,<id>,7,1" for on and "#HVAC,<id>,7,2" for off.
        if(isOn) {
            TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + hvac.getIntegrationId() + SET_SCHEDULE_ON_TELNET_COMMAND);
        } else {
            TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + hvac.getIntegrationId() + SET_SCHEDULE_OFF_TELNET_COMMAND);
        }
    }

    @Override
    public void sendNestAwayModeUpdate(final HVAC hvac, final HVACHelper.NestAwayMode mode) {
        // Logs an error and sends nothing; this strategy has no away-mode command.
        AppLog.e(new Exception("Do not attempt to set Nest Away mode for a system thermostat, WTF are you doing!?"));
    }

    @Override
    public void queryTemperatureAndMode(final Context context, final HVAC hvac) {
        // Sends only the current temperature and mode queries, which are also the last two entries
        // of queryEverything's batch.
        final String[] commands = getTemperatureAndModeCommands(hvac);
        TelnetManager.getInstance().sendCommands(commands);
    }

    private String[] getTemperatureAndModeCommands(final HVAC hvac) {
        // Shared by queryTemperatureAndMode and queryEverything, so both send the same two
        // queries.
        return new String[]{
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_CURRENT_TEMP_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + hvac.getIntegrationId() + GET_MODE_TELNET_COMMAND
        };
    }
}
