/*
 * Holds one thermostat's state as an EnumMap from each HVACUpdate kind to a small double array, so
 * a partial update holds only the kinds it carries and setState merges it into a fuller state.
 * Most getters first fill a missing entry with 255 in every slot, which supplies a default and
 * also adds that key, so reading changes what contents() reports. Multi-value kinds use fixed
 * slots: setpoints, eco setpoints and support are heat then cool, and the drift array is setpoint,
 * negative drift, positive drift.
 */
package com.dradalor.lutronconnect.communication;

import static com.dradalor.lutronconnect.common.HVACHelper.NestAwayMode.NONE;

import com.dradalor.lutronconnect.common.HVACCallStatus;
import com.dradalor.lutronconnect.common.HVACHelper.FanMode;
import com.dradalor.lutronconnect.common.HVACHelper.HvacOperatingMode;
import com.dradalor.lutronconnect.common.HVACHelper.NestAwayMode;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Set;

public class HVACState {

    /**
     * Fill value for missing entries and for unset drift slots; getUnaffectedDriftValue exposes it
     * so callers can recognize it.
     */
    private static final int UNAFFECTED_DRIFT = 255;

    public enum HVACSystemMode {
        NORMAL(1),
        AWAY(2),
        GreenMode(3);
        private final int mValue;

        HVACSystemMode(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Keys of mMap; each constant's int is set explicitly and does not follow declaration order
     * (NEST_AWAY_MODE is 99, declared before SINGLE_SETPOINT_DRIFT at 18), so use getValue rather
     * than ordinal.
     */
    public enum HVACUpdate {
        TEMPERATURE(1),
        SETPOINTS(2),
        OP_MODE(3),
        FAN_MODE(4),
        ECO_MODE(5),
        ECO_OFFSET(6),
        SCHEDULE_MODE(7),
        SYSTEM_MODE(11),
        CALL_STATUS(14),
        NEST_AWAY_MODE(99),
        SINGLE_SETPOINT_DRIFT(18),
        ECO_SETPOINTS(100),
        HEAT_COOL_SUPPORT(101),
        TEMPERATURE_UNIT(102);

        private final int val;

        HVACUpdate(int v) {
            val = v;
        }

        public int getValue() {
            return val;
        }
    }

    // Use a map to represent state instead of maintaining every value separately
    private final EnumMap<HVACUpdate, double[]> mMap;

    public HVACState() {
        mMap = new EnumMap<>(HVACUpdate.class);
        // Seeds the drift entry so the drift setters and getters, which skip the null check, find
        // a three-slot array.
        setDefaultDriftValues();
    }

    private void setDefaultDriftValues(){
        // Slot 0, the setpoint, starts at 0.0; only the two drift slots start at 255.
        final double[] drifts = new double[3];
        drifts[1] = UNAFFECTED_DRIFT;
        drifts[2] = UNAFFECTED_DRIFT;
        mMap.put(HVACUpdate.SINGLE_SETPOINT_DRIFT, drifts);
    }

    public HvacOperatingMode getMode() {
        nullCheckThenPutDefault(HVACUpdate.OP_MODE, 1);
        // With nothing stored the value read is 255; whenever fromValue gives null, invalid is
        // returned instead.
        HvacOperatingMode mode = HvacOperatingMode.fromValue((int) mMap.get(HVACUpdate.OP_MODE)[0]);
        return (mode == null) ? HvacOperatingMode.invalid : mode;
    }
    public void setMode(HvacOperatingMode mode) {
        putOneItem(HVACUpdate.OP_MODE, mode.getValue());
    }

    public boolean getEcoModeOn() {
        nullCheckThenPutDefault(HVACUpdate.ECO_MODE, 1);
        // A stored 2 means on, as setEcoMode writes it; 1, the default 255 or any other value
        // reads as off.
        return (Double.compare(mMap.get(HVACUpdate.ECO_MODE)[0], 2) == 0);
    }

    public FanMode getFanMode() {
        nullCheckThenPutDefault(HVACUpdate.FAN_MODE, 1);
        FanMode fanMode = FanMode.fromValue((int) mMap.get(HVACUpdate.FAN_MODE)[0]);
        return (fanMode == null) ? FanMode.invalid : fanMode;
    }

    public int getScheduleMode() {
        nullCheckThenPutDefault(HVACUpdate.SCHEDULE_MODE, 1);
        return (int) mMap.get(HVACUpdate.SCHEDULE_MODE)[0];
    }
    public void setScheduleMode(int mode) {
        putOneItem(HVACUpdate.SCHEDULE_MODE, mode);
    }

    public int getSystemMode() {
        nullCheckThenPutDefault(HVACUpdate.SYSTEM_MODE, 1);
        return (int) mMap.get(HVACUpdate.SYSTEM_MODE)[0];
    }
    public void setSystemMode(int mode) {
        putOneItem(HVACUpdate.SYSTEM_MODE, mode);
    }

    public HVACCallStatus getCallStatus() {
        nullCheckThenPutDefault(HVACUpdate.CALL_STATUS, 1);
        HVACCallStatus status = HVACCallStatus.fromValue((int) mMap.get(HVACUpdate.CALL_STATUS)[0]);
        return (status == null) ? HVACCallStatus.invalid : status;
    }
    public void setCallStatus(int status) {
        putOneItem(HVACUpdate.CALL_STATUS, status);
    }

    public void setFanMode(FanMode mode) {
        putOneItem(HVACUpdate.FAN_MODE, mode.getValue());
    }

    public void setEcoMode(boolean isOn) {
        setModeThatUses1ForOffAnd2ForOn(HVACUpdate.ECO_MODE, isOn);
    }

    // Has the temperatures in order Heat, Cool
    public double[] getBothSetPoints() {
        // No default is inserted, so this returns null until setpoints exist; the returned array
        // is the stored one, so writing into it changes this state.
        return mMap.get(HVACUpdate.SETPOINTS);
    }

    public void setHeatSetPoint(double degrees, boolean isSingleSetPoint) {
        nullCheckThenPutDefault(HVACUpdate.SETPOINTS, 2);

        // Example: setHeatSetPoint(72, true) leaves [72, 72]; with false only slot 0 changes and
        // cool keeps its value, which is 255 if never set.
        mMap.get(HVACUpdate.SETPOINTS)[0] = degrees;
        if (isSingleSetPoint) {
            mMap.get(HVACUpdate.SETPOINTS)[1] = degrees;
        }
    }
    public double getHeatSetPoint() {
        nullCheckThenPutDefault(HVACUpdate.SETPOINTS, 2);
        return mMap.get(HVACUpdate.SETPOINTS)[0];
    }
    public double getCoolSetPoint() {
        nullCheckThenPutDefault(HVACUpdate.SETPOINTS, 2);
        return mMap.get(HVACUpdate.SETPOINTS)[1];
    }
    public void setCoolSetPoint(double degrees, boolean isSingleSetPoint) {
        nullCheckThenPutDefault(HVACUpdate.SETPOINTS, 2);

        // Same as setHeatSetPoint with the slots swapped: slot 1 always, slot 0 too in
        // single-setpoint mode.
        mMap.get(HVACUpdate.SETPOINTS)[1] = degrees;
        if (isSingleSetPoint) {
            mMap.get(HVACUpdate.SETPOINTS)[0] = degrees;
        }
    }
    public double getSingleSetPointWithDrift() {
        nullCheckThenPutDefault(HVACUpdate.SINGLE_SETPOINT_DRIFT, 3);
        return mMap.get(HVACUpdate.SINGLE_SETPOINT_DRIFT)[0];
    }
    public void setSingleSetPointWithDrift(double degrees) {
        // No null check: relies on the three-slot array seeded by the constructor or supplied by a
        // later update.
        mMap.get(HVACUpdate.SINGLE_SETPOINT_DRIFT)[0] = degrees;
    }
    public void setNegativeDrift(double degrees) {
        mMap.get(HVACUpdate.SINGLE_SETPOINT_DRIFT)[1] = degrees;
    }
    public void setPositiveDrift(double degrees) {
        mMap.get(HVACUpdate.SINGLE_SETPOINT_DRIFT)[2] = degrees;
    }
    public double getNegativeDrift() {
        return mMap.get(HVACUpdate.SINGLE_SETPOINT_DRIFT)[1];
    }
    public double getPositiveDrift() {
        return mMap.get(HVACUpdate.SINGLE_SETPOINT_DRIFT)[2];
    }
    public double getCurrentTemperature(){
        nullCheckThenPutDefault(HVACUpdate.TEMPERATURE, 1);
        return mMap.get(HVACUpdate.TEMPERATURE)[0];
    }

    public void setCurrentTemperature(double temp){
        putOneItem(HVACUpdate.TEMPERATURE, temp);
    }

    public void setState(HVACState state) {
        // Merges: kinds present in state are replaced with copies of its arrays, and kinds absent
        // from it keep their current values here.
        for (HVACUpdate update : state.mMap.keySet()) {
            int len = state.mMap.get(update).length;
            double[] value = new double[len];
            // Copying keeps the two states from sharing arrays, so later in-place setpoint writes
            // in one do not show in the other.
            System.arraycopy(state.mMap.get(update), 0, value, 0, len);
            mMap.put(update, value);
        }
    }

    public Set<HVACUpdate> contents() {
        // Live key set of the map; it grows when getters insert defaults and includes
        // SINGLE_SETPOINT_DRIFT from construction.
        return mMap.keySet();
    }

    public void addUpdate(HVACUpdate type, int[] val) {
        double[] value = new double[val.length];
        int i = 0;
        // Widens each int to double; for example {1, 2} becomes [1.0, 2.0].
        for (int d : val){
            value[i++] = d;
        }
        mMap.put(type, value);
    }

    public void addUpdate(HVACUpdate type, double[] val) {
        // Stores the caller's array itself, so later changes to it show in this state.
        mMap.put(type, val);
    }

    private void nullCheckThenPutDefault(HVACUpdate item, int itemsInArray) {
        // Only fills a missing entry; an existing array is kept as it is, even if it has fewer
        // slots than itemsInArray.
        if (mMap.get(item) == null) {
            double[] d = new double[itemsInArray];
            Arrays.fill(d, UNAFFECTED_DRIFT);
            mMap.put(item, d);
        }
    }

    private void putOneItem(HVACUpdate item, double value) {
        // Each call replaces the entry with a new one-slot array.
        final double[] d = {value};
        mMap.put(item, d);
    }

    private void setModeThatUses1ForOffAnd2ForOn(HVACUpdate mode, boolean isOn) {
        int i = isOn ? 2 : 1;
        putOneItem(mode, i);
    }

    public void validateSetpoints(double minHeat, double maxHeat, double minCool, double maxCool) {
        // Does nothing until setpoints exist. Each check uses the value read before clamping; heat
        // 50 with limits 60 to 80 becomes 60, and a default 255 cool with limits 65 to 85 becomes
        // 85.
        if (mMap.get(HVACUpdate.SETPOINTS) != null) {
            double heat = mMap.get(HVACUpdate.SETPOINTS)[0];
            double cool = mMap.get(HVACUpdate.SETPOINTS)[1];
            if (heat < minHeat) {
                mMap.get(HVACUpdate.SETPOINTS)[0] = minHeat;
            }
            if (heat > maxHeat) {
                mMap.get(HVACUpdate.SETPOINTS)[0] = maxHeat;
            }
            if (cool < minCool) {
                mMap.get(HVACUpdate.SETPOINTS)[1] = minCool;
            }
            if (cool > maxCool) {
                mMap.get(HVACUpdate.SETPOINTS)[1] = maxCool;
            }
        }
    }

    public boolean isAutoOpMode() {
        // AUTO and HEAT_COOL both count as automatic; getMode may insert the default OP_MODE entry
        // on the first call.
        return (getMode() == HvacOperatingMode.AUTO || getMode() == HvacOperatingMode.HEAT_COOL);
    }

    public NestAwayMode getNestAwayMode() {
        if (mMap.get(HVACUpdate.NEST_AWAY_MODE) == null) {
            // The 255 default is written and then at once replaced with NONE's value, so the first
            // read stores NONE.
            nullCheckThenPutDefault(HVACUpdate.NEST_AWAY_MODE, 1);
            setNestAwayMode(NONE);
        }
        final NestAwayMode value =  NestAwayMode.fromValue((int) mMap.get(HVACUpdate.NEST_AWAY_MODE)[0]);
        // A value that fromValue cannot map also reads as NONE, but the stored value is left
        // unchanged.
        return (value == null ? NONE : value);
    }

    public void setNestAwayMode(NestAwayMode mode) {
        putOneItem(HVACUpdate.NEST_AWAY_MODE, mode.getValue());
    }

    public void setEcoHeatSetPoint(double degrees, boolean isSingleSetPoint) {
        // Same single-setpoint mirroring as the regular setpoints, kept in a separate
        // ECO_SETPOINTS entry.
        nullCheckThenPutDefault(HVACUpdate.ECO_SETPOINTS, 2);

        mMap.get(HVACUpdate.ECO_SETPOINTS)[0] = degrees;
        if (isSingleSetPoint) {
            mMap.get(HVACUpdate.ECO_SETPOINTS)[1] = degrees;
        }
    }

    public double getEcoHeatSetPoint() {
        nullCheckThenPutDefault(HVACUpdate.ECO_SETPOINTS, 2);
        return mMap.get(HVACUpdate.ECO_SETPOINTS)[0];
    }

    public double getEcoCoolSetPoint() {
        nullCheckThenPutDefault(HVACUpdate.ECO_SETPOINTS, 2);
        return mMap.get(HVACUpdate.ECO_SETPOINTS)[1];
    }

    public void setEcoCoolSetPoint(double degrees, boolean isSingleSetPoint) {
        nullCheckThenPutDefault(HVACUpdate.ECO_SETPOINTS, 2);

        mMap.get(HVACUpdate.ECO_SETPOINTS)[1] = degrees;
        if (isSingleSetPoint) {
            mMap.get(HVACUpdate.ECO_SETPOINTS)[0] = degrees;
        }
    }


    public void setHeatSupport(double degrees) {
        // Heat support uses slot 0 and cool support slot 1 of one shared two-slot entry; whichever
        // slot has not been set reads 255.
        nullCheckThenPutDefault(HVACUpdate.HEAT_COOL_SUPPORT, 2);

        mMap.get(HVACUpdate.HEAT_COOL_SUPPORT)[0] = degrees;
    }

    public double getHeatSupport() {
        nullCheckThenPutDefault(HVACUpdate.HEAT_COOL_SUPPORT, 2);
        return mMap.get(HVACUpdate.HEAT_COOL_SUPPORT)[0];
    }


    public void setCoolSupport(double degrees) {
        nullCheckThenPutDefault(HVACUpdate.HEAT_COOL_SUPPORT, 2);

        mMap.get(HVACUpdate.HEAT_COOL_SUPPORT)[1] = degrees;
    }

    public double getCoolSupport() {
        nullCheckThenPutDefault(HVACUpdate.HEAT_COOL_SUPPORT, 2);
        return mMap.get(HVACUpdate.HEAT_COOL_SUPPORT)[1];
    }


    public void setTemperatureUnit(double temperatureUnit) {
        putOneItem(HVACUpdate.TEMPERATURE_UNIT, temperatureUnit);
    }

    public double getTemperatureUnit(){
        // Returns 255 when no unit has been stored.
        nullCheckThenPutDefault(HVACUpdate.TEMPERATURE_UNIT, 1);
        return mMap.get(HVACUpdate.TEMPERATURE_UNIT)[0];
    }

    public int getUnaffectedDriftValue(){
        return UNAFFECTED_DRIFT;
    }
}
