/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): the thermostats of its project. ?HVAC reports and #HVAC sets each
 * thermostat's temperature, setpoints, operating mode, fan, eco mode and schedule state; every
 * change is reported to all sessions, as the device's monitoring does.
 */
package com.dradalor.standin.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The thermostats' state, kept per thermostat from the project's limits. */
public final class StandInThermostats {

    /** ?HVAC and #HVAC actions. */
    private static final int TEMPERATURE = 1;
    private static final int SETPOINTS = 2;
    private static final int MODE = 3;
    private static final int FAN = 4;
    private static final int ECO = 5;
    private static final int ECO_OFFSET = 6;
    private static final int SCHEDULE = 7;
    private static final int SYSTEM_MODE = 11;
    private static final int EMERGENCY_HEAT = 13;
    private static final int CALL_STATUS = 14;
    private static final int SINGLE_SETPOINT = 18;
    /** A drift of 255 leaves the drift as it is. */
    private static final double UNAFFECTED = 255;

    /** One thermostat. Modes are numbers as LIP has them (mode 4 auto, fan 1 auto, 1 off / 2 on). */
    private static final class State {
        double temperature;
        double heat;
        double cool;
        double negativeDrift = 2;
        double positiveDrift = 2;
        int mode = 4;
        int fan = 1;
        int eco = 1;
        int ecoOffset = 2;
        /** 1 runs the schedule, 2 holds. */
        int schedule = 1;
        /** 1 normal, 2 away. */
        int systemMode = 1;
        /** 1 when the thermostat has no emergency heat. */
        int emergencyHeat = 1;
        int callStatus;
    }

    private final BridgeStandIn mBridge;
    private final Map<Integer, State> mStates = new HashMap<>();

    StandInThermostats(BridgeStandIn bridge) {
        mBridge = bridge;
    }

    /** The room temperature a thermostat reads, or null for a thermostat the project does not have. */
    public synchronized Double getTemperature(int hvacId) {
        State state = state(hvacId);
        return state == null ? null : state.temperature;
    }

    /** Heat and cool setpoints of a thermostat, or null for one the project does not have. */
    public synchronized double[] getSetpoints(int hvacId) {
        State state = state(hvacId);
        return state == null ? null : new double[] {state.heat, state.cool};
    }

    /** A thermostat starts at room temperature, heating to 68 and cooling to 75 F (20 and 24 C). */
    private State state(int hvacId) {
        StandInProject.Hvac hvac = mBridge.getProject().getHvacs().get(hvacId);
        if (hvac == null) {
            return null;
        }
        State state = mStates.get(hvacId);
        if (state == null) {
            state = new State();
            state.temperature = hvac.celsius ? 22 : 72;
            state.heat = Math.max(hvac.minHeat, Math.min(hvac.maxHeat, hvac.celsius ? 20 : 68));
            state.cool = Math.max(Math.max(hvac.minCool, state.heat + hvac.heatCoolDelta),
                    Math.min(hvac.maxCool, hvac.celsius ? 24 : 75));
            mStates.put(hvacId, state);
        }
        return state;
    }

    /** Answers ?HVAC and #HVAC (false for any other command). */
    synchronized boolean handle(char operation, String object, String[] fields, List<String> changes,
            List<String> replies) {
        if (!"HVAC".equals(object)) {
            return false;
        }
        try {
            int hvacId = Integer.parseInt(fields[1]);
            int action = Integer.parseInt(fields[2]);
            State state = state(hvacId);
            if (state == null) {
                replies.add("~ERROR,2\r\n");
            } else if (operation == '?') {
                String report = report(hvacId, action, state);
                replies.add(report != null ? report : "~ERROR,3\r\n");
            } else if (set(state, action, fields)) {
                changes.add(report(hvacId, action, state));
            } else {
                replies.add("~ERROR,3\r\n");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            replies.add("~ERROR,1\r\n");
        } catch (NumberFormatException e) {
            replies.add("~ERROR,5\r\n");
        }
        return true;
    }

    private static boolean set(State state, int action, String[] fields) {
        switch (action) {
            case SETPOINTS:
                double heat = Double.parseDouble(fields[3]);
                double cool = Double.parseDouble(fields[4]);
                state.heat = heat;
                state.cool = cool;
                return true;
            case MODE:
                state.mode = Integer.parseInt(fields[3]);
                return true;
            case FAN:
                state.fan = Integer.parseInt(fields[3]);
                return true;
            case ECO:
                state.eco = Integer.parseInt(fields[3]);
                return true;
            case SCHEDULE:
                state.schedule = Integer.parseInt(fields[3]);
                return true;
            case SINGLE_SETPOINT:
                double setpoint = Double.parseDouble(fields[3]);
                double negative = Double.parseDouble(fields[4]);
                double positive = Double.parseDouble(fields[5]);
                state.heat = setpoint;
                state.cool = setpoint;
                state.negativeDrift = negative == UNAFFECTED ? state.negativeDrift : negative;
                state.positiveDrift = positive == UNAFFECTED ? state.positiveDrift : positive;
                return true;
            default:
                return false;
        }
    }

    /** ~HVAC,id,action,values; null for an action the thermostat does not report. */
    private static String report(int hvacId, int action, State state) {
        String values;
        switch (action) {
            case TEMPERATURE:
                values = number(state.temperature);
                break;
            case SETPOINTS:
                values = number(state.heat) + "," + number(state.cool);
                break;
            case MODE:
                values = String.valueOf(state.mode);
                break;
            case FAN:
                values = String.valueOf(state.fan);
                break;
            case ECO:
                values = String.valueOf(state.eco);
                break;
            case ECO_OFFSET:
                values = String.valueOf(state.ecoOffset);
                break;
            case SCHEDULE:
                values = String.valueOf(state.schedule);
                break;
            case SYSTEM_MODE:
                values = String.valueOf(state.systemMode);
                break;
            case EMERGENCY_HEAT:
                values = String.valueOf(state.emergencyHeat);
                break;
            case CALL_STATUS:
                values = String.valueOf(state.callStatus);
                break;
            case SINGLE_SETPOINT:
                values = number(state.heat) + "," + number(state.negativeDrift) + "," + number(state.positiveDrift);
                break;
            default:
                return null;
        }
        return "~HVAC," + hvacId + "," + action + "," + values + "\r\n";
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }
}
