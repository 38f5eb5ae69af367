/*
 * Vendor-neutral thermostat model. Service code fills the state through protected setters; the
 * setters for temperature, setpoints and modes compare and set, returning whether the value
 * changed, so callers can decide whether an update is worth reporting. Getters read this cached
 * state, while the update and refresh methods send requests to the attached NetThermostatService.
 * Cached values change only when a setter runs again, never as a direct result of sending an
 * update.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.NetThermostatManager;

import java.io.IOException;

public abstract class NetThermostat {

    /**
     * Common set of modes that the vendor enums map onto; their lookup tables are sized by
     * values().length and indexed by ordinal, so adding or reordering constants reshapes those
     * tables.
     */
    public enum HvacOperatingMode {
        OFF,
        HEAT,
        COOL,
        AUTO,
        HEATCOOL,
        ECO,
        EM_HEAT,
        DRY,
        FAN,
        UNKNOWN;
    }

    /**
     * Vendor fan enums also index by this ordinal; Nest uses only START and STOP.
     */
    public enum FanMode {
        START,
        STOP,
        AUTO,
        ON,
        HIGH,
        MEDIUM,
        LOW,
        CYCLE,
        TOP,
        SCHEDULE,
        UNKNOWN
    }

    public enum AwayMode {
        HOME,
        AWAY,
        AUTOAWAY,
        NONE;
    }

    public enum ScheduleStatus {
        ON,
        OFF,
        UNKNOWN,
        NONE
    }

    public enum ErrorStatus {
        NORMAL,
        DISCONNECTED,
        UNKNOWN
    }


    /**
     * Protected so subclasses can reach the backing service directly; it is null until setService
     * is called, and while null the update methods do nothing.
     */
    protected NetThermostatService mService;

    /**
     * Stays UNKNOWN until setErrorStatus is called.
     */
    private ErrorStatus mErrorStatus = ErrorStatus.UNKNOWN;

    /**
     * Identity passed to the service on every update call; it is final, unlike the name, which
     * setName can change.
     */
    private final String mUid;
    private String mName;
    private Temperature mTemperature; // current temp
    private Temperature mHeatSetpoint;    // heat set point
    private Temperature mMinHeatSetpoint;
    private Temperature mMaxHeatSetpoint;
    private Temperature mMinCoolSetpoint;
    private Temperature mMaxCoolSetpoint;
    private Temperature mCoolSetpoint; // cool set point
    private Temperature mAwayModeHeatSetpoint;
    private Temperature mAwayModeCoolSetpoint;
    private Temperature mEcoModeHeatSetpoint;
    private Temperature mEcoModeCoolSetpoint;
    private boolean mSupportsEcoMode;

    private HvacOperatingMode mOperatingMode;
    private FanMode mFanMode;
    private AwayMode mAwayMode;
    private ScheduleStatus mScheduleStatus;

    /**
     * Stored and returned as the same array reference, so a change made through one getter result
     * is seen by every other caller.
     */
    private HvacOperatingMode[] mSupportedOperatingModes;
    private FanMode[] mSupportedFanModes;
    private AwayMode[] mSupportedAwayModes;
    private double mHeatCoolDelta;
    private String mStructureId;
    /**
     * Unit that outgoing setpoints are converted to in updateCoolSetpoint and updateHeatSetpoint.
     */
    private Temperature.TempUnit mTempUnit;

    public NetThermostat(String uid, String name) {
        mUid = uid;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getUid() {
        return mUid;
    }

    public Temperature getCurrentTemperature() {
        return mTemperature;
    }

    public Temperature getCurrentHeatSetpoint() {
        return mHeatSetpoint;
    }

    public Temperature getMinHeatSetpoint() {
        return mMinHeatSetpoint;
    }

    public Temperature getMaxHeatSetpoint() {
        return mMaxHeatSetpoint;
    }

    public Temperature getMinCoolSetpoint() {
        return mMinCoolSetpoint;
    }

    public Temperature getMaxCoolSetpoint() {
        return mMaxCoolSetpoint;
    }

    public Temperature getCurrentCoolSetpoint() {
        return mCoolSetpoint;
    }

    public HvacOperatingMode getCurrentOperatingMode() {
        return mOperatingMode;
    }

    public FanMode getCurrentFanMode() {
        return mFanMode;
    }

    public AwayMode getCurrentAwayMode() {
        return mAwayMode;
    }

    public ScheduleStatus getScheduleStatus() {
        return mScheduleStatus;
    }


    public HvacOperatingMode[] getSupportedOperatingModes() {
        return mSupportedOperatingModes;
    }

    public FanMode[] getSupportedFanModes() {
        return mSupportedFanModes;
    }

    public AwayMode[] getSupportedAwayModes() {
        return mSupportedAwayModes;
    }


    public Temperature.TempUnit getTempUnit() {
        return mTempUnit;
    }

    public ErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    /**
     * Unlike the update methods, this has no null check, so setService must be called first or a
     * NullPointerException follows.
     */
    public NetThermostatManager.NetThermostatServiceType getServiceType() {
        return mService.getServiceType();
    }

    protected void setErrorStatus(ErrorStatus errorStatus) {
        this.mErrorStatus = errorStatus;
    }

    /**
     * Returns 0.0 until setHeatCoolDelta is called.
     */
    public double getHeatCoolDelta() {
        return mHeatCoolDelta;
    }

    protected Temperature getAwayModeCoolSetpoint() {
        return mAwayModeCoolSetpoint;
    }

    protected Temperature getAwayModeHeatSetpoint() {
        return mAwayModeHeatSetpoint;
    }

    public Temperature getEcoModeHeatSetpoint(){ return mEcoModeHeatSetpoint; }
    public Temperature getEcoModeCoolSetpoint(){ return mEcoModeCoolSetpoint; }

    protected boolean doesSupportEcoMode(){ return mSupportsEcoMode; }

    protected void setHeatCoolDelta(double value) { this.mHeatCoolDelta = value; }

    protected void setName(String name) {
        this.mName = name;
    }


    public String getStructureId() {
        return mStructureId;
    }

    protected void setStructureId(String structureId) {
        this.mStructureId = structureId;
    }


    protected void setService(NetThermostatService service) {
        mService = service;
    }

    protected void setSupportsEcoMode(boolean value){
        mSupportsEcoMode = value;
    }

    /**
     * Stores the value and returns true when nothing was stored yet or when equals reports a
     * difference; otherwise it keeps the old object and returns false. For example, a second call
     * with a value equal to the first returns false, so callers can skip redundant notifications.
     */
    protected boolean setTemperature(Temperature temperature) {
        boolean dataChanged;
        if (mTemperature == null || !mTemperature.equals(temperature)) {
            dataChanged = true;
            this.mTemperature = temperature;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Same compare-and-set rule as setTemperature, applied to the heat setpoint.
     */
    protected boolean setHeatSetpoint(Temperature heatSetpoint) {
        boolean dataChanged;
        if (mHeatSetpoint == null || !mHeatSetpoint.equals(heatSetpoint)) {
            dataChanged = true;
            this.mHeatSetpoint = heatSetpoint;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Same compare-and-set rule, applied to the cool setpoint.
     */
    protected boolean setCoolSetpoint(Temperature coolSetpoint) {
        boolean dataChanged;
        if (mCoolSetpoint == null || !mCoolSetpoint.equals(coolSetpoint)) {
            dataChanged = true;
            this.mCoolSetpoint = coolSetpoint;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Enum setters compare by identity, and the null check only matters on the first call. Passing
     * null when a mode is set stores null and returns true, and when both are null it still
     * returns true.
     */
    protected boolean setOperatingMode(HvacOperatingMode operatingMode) {
        boolean dataChanged;
        if (mOperatingMode == null || mOperatingMode != operatingMode) {
            dataChanged = true;
            this.mOperatingMode = operatingMode;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Same identity compare-and-set as setOperatingMode.
     */
    protected boolean setFanMode(FanMode fanMode) {
        boolean dataChanged;
        if (mFanMode == null || mFanMode != fanMode) {
            dataChanged = true;
            this.mFanMode = fanMode;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Same identity compare-and-set as setOperatingMode.
     */
    protected boolean setAwayMode(AwayMode awayMode) {
        boolean dataChanged;
        if (mAwayMode == null || mAwayMode != awayMode) {
            dataChanged = true;
            this.mAwayMode = awayMode;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Same identity compare-and-set as setOperatingMode.
     */
    protected boolean setScheduleStatus(ScheduleStatus scheduleStatus) {
        boolean dataChanged;
        if (mScheduleStatus == null || mScheduleStatus != scheduleStatus) {
            dataChanged = true;
            this.mScheduleStatus = scheduleStatus;
        } else {
            dataChanged = false;
        }
        return dataChanged;
    }

    /**
     * Stored without copying, so the caller's array becomes the one getSupportedOperatingModes
     * returns.
     */
    protected void setSupportedOperatingModes(HvacOperatingMode[] supportedOperatingModes) {
        mSupportedOperatingModes = supportedOperatingModes;
    }

    protected void setSupportedFanModes(FanMode[] supportedFanMode) {
        mSupportedFanModes = supportedFanMode;
    }

    protected void setSupportedAwayModes(AwayMode[] supportedAwayModes) {
        mSupportedAwayModes = supportedAwayModes;
    }

    /**
     * Plain setters with no change flag; these limits are not checked against the current
     * setpoints here.
     */
    protected void setMinHeatSetpoint(Temperature minHeatSetpoint) {
        mMinHeatSetpoint = minHeatSetpoint;
    }

    protected void setMaxHeatSetpoint(Temperature maxHeatSetpoint) {
        mMaxHeatSetpoint = maxHeatSetpoint;
    }

    protected void setMinCoolSetpoint(Temperature minCoolSetpoint) {
        mMinCoolSetpoint = minCoolSetpoint;
    }

    protected void setMaxCoolSetpoint(Temperature maxCoolSetpoint) {
        mMaxCoolSetpoint = maxCoolSetpoint;
    }

    protected void setTempUnit(Temperature.TempUnit tempUnit) {
        mTempUnit = tempUnit;
    }

    /**
     * Away and eco setpoints are stored as given, with no change reporting.
     */
    protected void setAwayModeCoolSetPoint(Temperature coolSetPoint){
        mAwayModeCoolSetpoint = coolSetPoint;
    }

    protected void setAwayModeHeatSetPoint(Temperature heatSetPoint){
        mAwayModeHeatSetpoint = heatSetPoint;
    }

    protected void setEcoModeHeatSetPoint(Temperature ecoModeLowSetPoint){
        mEcoModeHeatSetpoint = ecoModeLowSetPoint;
    }

    protected void setEcoModeCoolSetPoint(Temperature ecoModeHighSetPoint){
        mEcoModeCoolSetpoint = ecoModeHighSetPoint;
    }


    /**
     * Converts the requested setpoint into the thermostat's own unit before sending it, so callers
     * may pass any unit. With no service attached the call returns silently, and the cached
     * mCoolSetpoint is not touched here either way.
     */
    public void updateCoolSetpoint(Temperature newCoolSetpoint) throws NetThermostatException, IOException {
        if (mService != null) mService.updateCoolSetpoint(getUid(), newCoolSetpoint.getInUnit(getTempUnit()));
    }

    /**
     * Same unit conversion and silent skip as updateCoolSetpoint.
     */
    public void updateHeatSetpoint(Temperature newHeatSetpoint) throws NetThermostatException, IOException {
        if (mService != null) mService.updateHeatSetpoint(getUid(), newHeatSetpoint.getInUnit(getTempUnit()));
    }

    /**
     * The shared enum is passed to the service unchanged, keyed by this thermostat's uid.
     */
    public void updateOperatingMode(HvacOperatingMode newOperatingMode) throws NetThermostatException, IOException {
        if (mService != null) mService.updateOperatingMode(getUid(), newOperatingMode);
    }

    public void updateFanMode(FanMode newFanMode) throws NetThermostatException, IOException {
        if (mService != null) mService.updateFanMode(getUid(), newFanMode);
    }

    public void updateAwayMode(AwayMode newAwayMode) throws NetThermostatException, IOException {
        if (mService != null) mService.updateAwayMode(getUid(), newAwayMode);
    }

    public void updateScheduleStatus(ScheduleStatus newStatus) throws NetThermostatException, IOException {
        if (mService != null) mService.updateScheduleStatus(getUid(), newStatus);
    }

    /**
     * Refreshes through the service without passing this thermostat's uid; like the updates, it
     * does nothing when no service is attached.
     */
    public void refresh() throws NetThermostatException, IOException {
        if (mService != null) mService.refresh();
    }


}
