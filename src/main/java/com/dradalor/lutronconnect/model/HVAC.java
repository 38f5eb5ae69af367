/*
 * Models one thermostat: its setpoint limits, units, and the operating, fan, misc and away modes
 * it supports, kept in a greenDAO table keyed by UUID. Comma-separated mode strings are parsed
 * into enum lists, and the misc list also raises capability flags that drive the scheduling, eco
 * and half-degree queries. Temperature display and step size depend on the Celsius unit code
 * together with half-degree support. Persistence methods attach to the project DAO session on
 * demand, and schedules are loaded lazily into both a list and a sparse array keyed by schedule
 * number.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.communication.HVACState;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.HVACDao;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Two instances are equal when their integration IDs match, whatever their UUID or name, so hashed
 * collections treat thermostats with the same ID as one entry.
 */
public class HVAC extends DradalorDomainObject implements DradalorIntegrationObject, IDradalorUUIDObject {

    private static final String TAG = "HVAC";

    /**
     * Identity key for equals, hashCode and loadByIntegrationId; getIntegrationId and
     * getIntegrationID both read and write this one field.
     */
    private int integrationID;

    // Hvac has offline mode support
    private transient boolean mIsAlive = true;

    private double maxHeatSet;
    private double maxCoolSet;
    private double minHeatSet;
    private double minCoolSet;
    /**
     * Minimum gap kept between heat and cool setpoints, used by the two delta-violation checks
     * below.
     */
    private double heatCoolDelta;
    private int temperatureUnits; // 2 = Celsius

    private transient boolean mHasEcoMode = false;
    private transient boolean mIsSingleSetpoint = false;
    /**
     * Starts true and is cleared by any of the three schedule features in the misc-mode list;
     * nothing in this class sets it back to true.
     */
    private transient boolean mNoScheduling = true;
    private transient boolean mCanEditSchedule = false;
    private transient boolean mCanViewSchedule = false;
    private transient boolean mCanTurnScheduleOnOff = false;
    /**
     * Only half the condition; isHalfDegreeSupport also needs the compatibility check unless the
     * unit is a cloud HVAC.
     */
    private transient boolean mHalfDegreeSupported = false;
    private transient boolean mIsCloudHVAC = false;

    private static final String AUTO = "Auto";
    private static final String ON = "On";
    private static final String HALF_DEGREE = "Half Degree";
    private static final String TOP = "Top";
    private static final String FAN = "Fan";
    private static final String CYCLE = "Cycler";
    private static final String COOL = "Cool";
    private static final String LOW = "Low";
    private static final String HEAT = "Heat";
    private static final String SCHEDULE_EDITABLE = "Schedule Editable";
    private static final String SCHEDULE_ON_OFF = "Schedule On Off";
    private static final String SCHEDULE_VISIBLE = "Schedule Visible";
    private static final String EM_HEAT = "Emergency Heat";
    private static final String SINGLE_SETPOINT = "Single Setpoint";
    private static final String HIGH = "High";
    private static final String OFF = "Off";
    private static final String ECO = "Eco";
    private static final String MEDIUM = "Medium";
    private static final String DRY = "Dry";

    // Current HVAC state
    protected final HVACState mCurrentState;
    /**
     * Keyed by schedule number; getScheduleList replaces it with a new array built from the
     * database list, so entries added with addSchedule are lost when that rebuild runs.
     */
    private DradalorSparseArray<HVACSchedule> mSchedules;

    private String name;
    private int sortOrder;
    private DradalorConstant.ControlTypeModes controlType;
    private String UUID;
    private ArrayList<HVACHelper.HvacOperatingMode> availableOperatingModes;
    private ArrayList<HVACHelper.FanMode> availableFanModes;
    private List<HVACHelper.MiscMode> availableMiscFeatures;
    private ArrayList<HVACHelper.NestAwayMode> availableNestAwayModes;
    private String parentID;

    /** Used for resolving relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HVACDao myDao;

    /**
     * Cache of schedules read through the DAO session; null or empty means the next
     * getScheduleList call queries again.
     */
    private List<HVACSchedule> scheduleList;

    /**
     * Leaves every mode list null and every capability flag at its field default until the setters
     * or merge fill them.
     */
    public HVAC() {
        super(null);
        mSchedules = new DradalorSparseArray<>();

        // Create the current state object
        mCurrentState = new HVACState();
        sortOrder = 0;
    }

    public HVAC(DradalorDomainObject parent, String name) {
        super(parent, name);
        mSchedules = new DradalorSparseArray<>();

        // Create the current state object
        mCurrentState = new HVACState();
        sortOrder = 0;
    }

    /**
     * Deriving the capability flags depends on routing the misc features through the setter, and
     * setParentID may hit the project DAO, so this constructor needs a loaded DAO session.
     */
    public HVAC(String name, int integrationID, double maxHeat, double maxCool, double minHeat, double minCool, double deltaHeatCool,
                int temperatureUnits, ArrayList<HVACHelper.HvacOperatingMode> availableOperatingModes, ArrayList<HVACHelper.FanMode> availableFanModes,
                List<HVACHelper.MiscMode> availableMiscFeatures, DradalorConstant.ControlTypeModes controlType, String UUID, ArrayList<HVACHelper.NestAwayMode> availableNestAwayModes,
                String parentID, int sortOrder) {
        super(name);

        this.integrationID = integrationID;
        this.maxHeatSet = maxHeat;
        this.maxCoolSet = maxCool;
        this.minHeatSet = minHeat;
        this.minCoolSet = minCool;
        this.heatCoolDelta = deltaHeatCool;
        this.temperatureUnits = temperatureUnits;
        this.availableOperatingModes = availableOperatingModes;
        this.availableFanModes = availableFanModes;
        this.setAvailableMiscFeatures(availableMiscFeatures);
        this.controlType = controlType;
        this.UUID = UUID;
        mSchedules = new DradalorSparseArray<>();

        // Create the current state object
        mCurrentState = new HVACState();
        this.availableNestAwayModes = availableNestAwayModes;
        this.sortOrder = sortOrder;
        // Called last, after the other fields are set, because it may load the parent project from
        // the database.
        this.setParentID(parentID);
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentUUID) {
        // Reads a project row by its UUID from the shared DAO session, so the session must be
        // loaded before any parent is resolved.
        return ProjectDaoHelper.getInstance().getDaoSession().getProjectDao().load(parentUUID);
    }

    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.HVAC;
    }

    /**
     * Helper method which loads all child objects including Multiple Schedule for this thermostat
     */
    public void loadAllChildObjects () {

        // getScheduleList loads from the database when its cache is empty and rebuilds mSchedules
        // as a side effect, so each schedule's own children load only after that list exists.
        for (HVACSchedule schedule : getScheduleList()) {
            schedule.loadAllChildObjects();
        }
    }

    @Override
    public Integer getIntegrationId() {
        return integrationID;
    }

    @Override
    public void setIntegrationId(Integer ID) {
        integrationID = ID;
    }

    public void setMaxHeatSet(double maxHeatSet) {
        this.maxHeatSet = maxHeatSet;
    }

    public double getMaxHeatSet () {
        return maxHeatSet;
    }

    public void setMaxCoolSet(double maxCoolSet) {
        this.maxCoolSet = maxCoolSet;
    }

    public double getMaxCoolSet () {
        return maxCoolSet;
    }

    public void setMinHeatSet(double minHeatSet) {
        this.minHeatSet = minHeatSet;
    }

    public double getMinHeatSet () {
        return minHeatSet;
    }

    public void setHeatCoolDelta(double heatCoolDelta) {
        this.heatCoolDelta = heatCoolDelta;
    }

    public double getHeatCoolDelta () {
        return heatCoolDelta;
    }

    public void setMinCoolSet(double minCoolSet) {
        this.minCoolSet = minCoolSet;
    }

    public double getMinCoolSet () {
        return minCoolSet;
    }

    public DradalorSparseArray<HVACSchedule> getSchedules() {
        // Load the schedules from the database if none are present yet
        if (mSchedules == null || mSchedules.isEmpty()) {
            // Loads whenever the array is null or empty, so a thermostat with no stored schedules
            // queries again on every call.
            loadAllChildObjects();
        }
        return mSchedules;
    }

    public void setControlType(DradalorConstant.ControlTypeModes type) {
        controlType = type;
    }

    public DradalorConstant.ControlTypeModes getControlType () {
        return controlType;
    }

    public void addSchedule(HVACSchedule s) {
        if (s != null) {
            // Keyed by schedule number; the schedule's parent ID is set only later, in deepInsert.
            mSchedules.put(s.getScheduleNumber(), s);
        }
    }

    public void setTemperatureUnits (int mTemperatureUnits) {
        temperatureUnits = mTemperatureUnits;
    }

    public int getTemperatureUnits () {
        return this.temperatureUnits;
    }

    /**
     * Entries that match no known name are dropped and duplicates are kept; for example " Heat,
     * Cool,Foo" yields HEAT and COOL.
     */
    public void setAvailableOperatingModes(String s) {

        availableOperatingModes = new ArrayList<>();

        // A null string means five default modes; HEAT, COOL, AUTO, OFF and EM_HEAT are assumed.
        if (s == null) {
            availableOperatingModes.add(HVACHelper.HvacOperatingMode.HEAT);
            availableOperatingModes.add(HVACHelper.HvacOperatingMode.COOL);
            availableOperatingModes.add(HVACHelper.HvacOperatingMode.AUTO);
            availableOperatingModes.add(HVACHelper.HvacOperatingMode.OFF);
            availableOperatingModes.add(HVACHelper.HvacOperatingMode.EM_HEAT);
            return;
        }

        // Names are trimmed before matching, but matching is case-sensitive, so "heat" maps to
        // invalid and is skipped.
        String[] split = s.split(",");
        for (String a : split) {
            HVACHelper.HvacOperatingMode mode = getOperatingModeForString(a.trim());
            if (mode != HVACHelper.HvacOperatingMode.invalid) {
                availableOperatingModes.add(mode);
            }
        }
    }

    /**
     * Unlike the string setter, this skips a mode already present, so repeated calls never add
     * duplicates.
     */
    void addAvailableOperatingMode (HVACHelper.HvacOperatingMode mode) {

        if (availableOperatingModes == null) {
            availableOperatingModes = new ArrayList<>();
        }

        if (! availableOperatingModes.contains(mode)) {
            availableOperatingModes.add(mode);
        }
    }

    /**
     * Matches the exact constant strings; any other text returns invalid, which callers filter
     * out.
     */
    private static HVACHelper.HvacOperatingMode getOperatingModeForString(String a) {
        switch (a) {
            case HEAT: return HVACHelper.HvacOperatingMode.HEAT;
            case COOL: return HVACHelper.HvacOperatingMode.COOL;
            case AUTO: return HVACHelper.HvacOperatingMode.AUTO;
            case OFF: return HVACHelper.HvacOperatingMode.OFF;
            case EM_HEAT: return HVACHelper.HvacOperatingMode.EM_HEAT;
            case DRY: return  HVACHelper.HvacOperatingMode.DRY;
            case ECO:  return HVACHelper.HvacOperatingMode.ECO;
            case FAN: return HVACHelper.HvacOperatingMode.FAN;
            default: return HVACHelper.HvacOperatingMode.invalid;
        }
    }

    public ArrayList<HVACHelper.HvacOperatingMode> getAvailableOperatingModes() {
        return availableOperatingModes;
    }

    /**
     * A null string gives an empty list here, not a default set as the operating-mode setter does.
     */
    public void setAvailableFanModes(String modes) {
        availableFanModes = new ArrayList<>();

        if (modes == null) {
            return;
        }

        String[] split = modes.split(",");
        for (String a : split) {
            HVACHelper.FanMode mode = getFanModeForString(a.trim());
            if (mode != HVACHelper.FanMode.invalid) {
                availableFanModes.add(mode);
            }
        }
    }

    /**
     * Creates the list on first use and ignores a mode that is already listed.
     */
    void addAvailableFanMode (HVACHelper.FanMode mode) {

        if (availableFanModes == null) {
            availableFanModes = new ArrayList<>();
        }

        if (! availableFanModes.contains(mode)) {
            availableFanModes.add(mode);
        }
    }

    /**
     * "Cycler" maps to CYCLE; any unmatched name returns invalid.
     */
    private static HVACHelper.FanMode getFanModeForString(String a) {
        switch (a) {
            case ON: return HVACHelper.FanMode.ON;
            case AUTO: return HVACHelper.FanMode.AUTO;
            case CYCLE : return HVACHelper.FanMode.CYCLE;
            case LOW : return HVACHelper.FanMode.LOW;
            case MEDIUM : return HVACHelper.FanMode.MEDIUM;
            case TOP:
                return HVACHelper.FanMode.TOP;
            case HIGH:
                return HVACHelper.FanMode.HIGH;
            default:
                return HVACHelper.FanMode.invalid;
        }
    }

    /**
     * Never returns null; a missing list is replaced by an empty one that is stored and returned.
     */
    public ArrayList<HVACHelper.FanMode> getAvailableFanModes() {
        if (availableFanModes == null) {
            availableFanModes = new ArrayList<>();
        }
        return availableFanModes;
    }

    /**
     * Rebuilds the misc list from a comma-separated string, then raises the matching capability
     * flags through the list overload.
     */
    public void setAvailableMiscModes(String s) {


        availableMiscFeatures = new ArrayList<>();
        // With null input, eco and the three schedule features are assumed, which clears
        // mNoScheduling and enables view, edit and on/off.
        if (s == null) {
            availableMiscFeatures.add(HVACHelper.MiscMode.ECO);
            availableMiscFeatures.add(HVACHelper.MiscMode.SCHEDULE_EDITABLE);
            availableMiscFeatures.add(HVACHelper.MiscMode.SCHEDULE_VISIBLE);
            availableMiscFeatures.add(HVACHelper.MiscMode.SCHEDULE_ON_OFF);
        } else {
            // Trimmed, case-sensitive matching; unknown names are dropped, so "Eco, Foo" keeps
            // only ECO.
            String[] split = s.split(",");
            for (String a : split) {
                HVACHelper.MiscMode mode = getMiscModeForString(a.trim());
                if (mode != HVACHelper.MiscMode.invalid) {
                    availableMiscFeatures.add(mode);
                }
            }
        }
        // Passes the list just built, so the flags reflect the new list; flags from earlier calls
        // stay raised because they are only ever set true.
        setAvailableMiscModes(availableMiscFeatures);
    }

    /**
     * Only turns flags on, never off; for example SCHEDULE_VISIBLE sets mCanViewSchedule and
     * clears mNoScheduling. A null list changes nothing.
     */
    void setAvailableMiscModes (List<HVACHelper.MiscMode> miscModes) {
        if (miscModes != null) {
            for (HVACHelper.MiscMode miscMode : miscModes) {
                switch (miscMode) {
                    case ECO:
                        mHasEcoMode = true;
                        break;

                    case SINGLE_SETPOINT:
                        mIsSingleSetpoint = true;
                        break;

                    case SCHEDULE_EDITABLE:
                        mCanEditSchedule = true;
                        // Any schedule feature, not just this one, marks the thermostat as having
                        // scheduling.
                        mNoScheduling = false;
                        break;

                    case SCHEDULE_VISIBLE:
                        mCanViewSchedule = true;
                        mNoScheduling = false;
                        break;

                    case SCHEDULE_ON_OFF:
                        mCanTurnScheduleOnOff = true;
                        mNoScheduling = false;
                        break;

                    case HALF_DEGREE:
                        mHalfDegreeSupported = true;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private static HVACHelper.MiscMode getMiscModeForString(String a) {
        switch (a) {
            case ECO: return HVACHelper.MiscMode.ECO;
            case SINGLE_SETPOINT : return HVACHelper.MiscMode.SINGLE_SETPOINT;
            case SCHEDULE_EDITABLE : return HVACHelper.MiscMode.SCHEDULE_EDITABLE;
            case SCHEDULE_VISIBLE : return HVACHelper.MiscMode.SCHEDULE_VISIBLE;
            case SCHEDULE_ON_OFF: return HVACHelper.MiscMode.SCHEDULE_ON_OFF;
            case HALF_DEGREE: return HVACHelper.MiscMode.HALF_DEGREE;
            default: return HVACHelper.MiscMode.invalid;
        }
    }

    public boolean hasEcoMode() {
        return mHasEcoMode;
    }

    public boolean isSingleSetpoint() { return mIsSingleSetpoint; }

    /**
     * True only when none of SCHEDULE_EDITABLE, SCHEDULE_VISIBLE or SCHEDULE_ON_OFF has been
     * applied.
     */
    public boolean hasNoScheduling() { return mNoScheduling; }

    public boolean isScheduleVisible() {
        return mCanViewSchedule;
    }

    /**
     * Inverted flag, so it is true by default until SCHEDULE_EDITABLE is seen.
     */
    public boolean isScheduleNotEditable() {
        return !mCanEditSchedule;
    }

    public boolean canTurnScheduleOnOff() {
        return mCanTurnScheduleOnOff;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HVAC hvac = (HVAC) o;

        // getClass is compared first, so a subclass instance is never equal to a plain HVAC even
        // with the same integration ID.
        return integrationID == hvac.integrationID;
    }

    @Override
    public int hashCode() {
        return integrationID;
    }

    // Hvac in offline
    public boolean isNotAlive() {
        // mIsAlive starts true and is transient, so a freshly loaded or constructed thermostat
        // reports alive until setIsAlive(false).
        return !mIsAlive;
    }

    /**
     * @param isAlive to set alive state
     */
    void setIsAlive(boolean isAlive) {
        mIsAlive = isAlive;
    }

    public boolean isCloudHVAC() {
        return mIsCloudHVAC;
    }

    public boolean isHalfDegreeSupport() {
        // A cloud HVAC always reports half-degree support; otherwise the unit must list
        // HALF_DEGREE and the compatibility manager must allow it.
        return (mHalfDegreeSupported && CompatibilityManager.isHalfDegreeSupportedForHVAC()) || isCloudHVAC();
    }

    void setIsCloudHVAC(boolean isCloudHVAC) {
        mIsCloudHVAC = isCloudHVAC;
    }

    // Determine which Nest Away modes this HVAC can support
    public ArrayList<HVACHelper.NestAwayMode> getAvailableNestAwayModes () {
        // Creates and stores an empty list on first access so callers can iterate without a null
        // check.
        if (availableNestAwayModes == null) {
            availableNestAwayModes = new ArrayList<HVACHelper.NestAwayMode>();
        }
        return availableNestAwayModes;
    }
    /**
     * Adds a Nest away mode once; a repeat is ignored.
     */
    void addAvailableNestAwayMode (HVACHelper.NestAwayMode mode) {

        if (availableNestAwayModes == null) {
            availableNestAwayModes = new ArrayList<>();
        }

        if (! availableNestAwayModes.contains(mode)) {
            availableNestAwayModes.add(mode);
        }
    }

    /**
     * In Celsius with half-degree support, 21.3 becomes round(42.6)=43, 43/2.0=21.5, shown as
     * "21.5". In Celsius without it, the "###" pattern shows a whole number. Any other unit is
     * formatted whole with no conversion.
     */
    public String getFormattedTemperature (double unFormattedTemp) {

        // Format the temperature for display
        DecimalFormat mDecimalFormat = (DecimalFormat)NumberFormat.getInstance();
        // Built from the default locale's NumberFormat, so grouping and the decimal separator
        // follow that locale.
        mDecimalFormat.applyPattern("###");

        // Check which temperature units the HVAC is using (2 = Celsius)
        if (getTemperatureUnits() == 2) {

            // Convert the temperature if needed
            unFormattedTemp = HVACHelper.convertFromFToCIfNeeded(2, unFormattedTemp);

            // Check if HVAC supports half degree
            if (isHalfDegreeSupport()) {
                // Doubling, rounding to a whole number and halving snaps the value to the nearest
                // 0.5.
                unFormattedTemp = Math.round(unFormattedTemp * 2.0) / 2.0f;
                // Forces exactly one decimal place, so 22.0 prints as "22.0" and not "22".
                mDecimalFormat.applyPattern("###.0");
            }
        }

        // The "###" pattern has no decimals, so values are rounded on output, for example 71.6
        // becomes "72".
        return mDecimalFormat.format(unFormattedTemp);
    }

    /**
     * Method to return the value that the temperature needs to be incremented by
     * based on the temperature units of the Thermostat.
     */
    public double getTempIncrementValue() {
        double tempIncrementValue = 1.0;
        // Steps are 0.5 only when the unit is Celsius with half-degree support; otherwise every
        // step is 1.0.
        if (getTemperatureUnits() == 2 && isHalfDegreeSupport()) {
            tempIncrementValue = 0.5;
        }
        return tempIncrementValue;
    }
    /**
     * Method to return the value that the temperature needs to be decremented by
     * based on the temperature units of the Thermostat.
     */
    public double getTempDecrementValue() {
        // Always the negated increment, so -0.5 or -1.0.
        return getTempIncrementValue() * -1;
    }

    /**
     * Method checks if the cool delta is in violation and the included temps need to be updated.
     */
    public boolean isCoolTempDeltaViolation(double newHeatTemp, double coolTemp) {
        // With a delta of 2, a new heat of 73 and a cool of 74 gives 75 > 74, a violation; heat 72
        // gives exactly 74, which is allowed.
        return newHeatTemp + getHeatCoolDelta() > coolTemp;
    }

    /**
     * Method checks if the heat delta is in violation and the included temps need to be updated.
     */
    public boolean isHeatTempDeltaViolation(double newCoolTemp, double heatTemp) {
        // With a delta of 2, a new cool of 71 and a heat of 70 gives 69 < 70, a violation; cool 72
        // gives 70, which is allowed.
        return newCoolTemp - getHeatCoolDelta() < heatTemp;
    }

    /**
     * Method return the UUID for the corresponding HVAC
     */
    @Override
    public String getUUID() {
        return UUID;
    }

    /**
     * Method set the UUID for the corresponding HVAC
     */
    @Override
    public void setUUID(String uuid) {
        UUID = uuid;
    }
    public HVACState getCurrentState() {
        return mCurrentState;
    }

    public void setAvailableOperatingModes(ArrayList<HVACHelper.HvacOperatingMode> availableOperatingModes) {
        this.availableOperatingModes = availableOperatingModes;
    }

    public void setAvailableFanModes(ArrayList<HVACHelper.FanMode> availableFanModes) {
        this.availableFanModes = availableFanModes;
    }

    public List<HVACHelper.MiscMode> getAvailableMiscFeatures() {
        return availableMiscFeatures;
    }

    public void setAvailableMiscFeatures(List<HVACHelper.MiscMode> mAvailableMiscFeatures) {
        this.availableMiscFeatures = mAvailableMiscFeatures;
        this.setAvailableMiscModes(mAvailableMiscFeatures);
    }

    /**
     * This method will insert the HVAC Entry to DB, or update it if it already exists.
     */
    public void insert() {

        // Attaches to the shared project session on demand, so insert works on a thermostat that
        // was built in memory.
        if (myDao == null) {
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }

        // An existing row is found by UUID, so a null UUID cannot match any stored entry.
        HVAC hvac = myDao.load(UUID);
        if (hvac == null) {
            myDao.insert(this);
            AppLog.i(TAG, "HVAC Entry inserted "+UUID);
        } else {
            // When the row exists, this object's values are merged into the loaded copy and that
            // copy is written; this object stays as it was.
            hvac.merge(this);
            hvac.update();
            AppLog.i(TAG, "HVAC Entry updated "+UUID);
        }
    }

    private void setupDaoSession() {
        __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
    }

    /**
     * Inserts or updates the thermostat and then every schedule in mSchedules inside one
     * transaction, so a failure in any of them makes runInTx roll back the whole set.
     */
    public void deepInsert() throws DaoException{

        if (myDao == null) {
            setupDaoSession();
        }
        // Assumes daoSession is non-null after the check, because setupDaoSession reads the global
        // project session.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                insert();

                if(mSchedules != null) {
                    for (HVACSchedule mHVACSchedule : mSchedules.values()) {
                        // Each schedule is linked to this thermostat's UUID before its own deep
                        // insert, so the child rows point to the right parent.
                        mHVACSchedule.setParentID(getUUID());
                        mHVACSchedule.deepInsert();
                    }
                }

            }
        });
    }

    /**
     * Names and mode lists are copied only when non-null, but units, delta and the four setpoint
     * limits are always overwritten. Integration ID, UUID, control type, sort order, parent and
     * Nest away modes are left untouched. Input of another type is ignored.
     */
    public void merge(DradalorDomainObject model) {
        if (model instanceof HVAC) {
            HVAC newModel = (HVAC) model;
            if( newModel.getName() != null )
                this.setName(newModel.getName());

            if( newModel.getAvailableMiscFeatures() != null )
                this.setAvailableMiscFeatures(newModel.getAvailableMiscFeatures());

            if( newModel.availableFanModes != null )
                this.setAvailableFanModes(newModel.availableFanModes);

            if( newModel.getAvailableOperatingModes() != null )
                this.setAvailableOperatingModes(newModel.getAvailableOperatingModes());

            // Overwritten even when zero, so merging a sparsely filled model resets these limits.
            this.setTemperatureUnits(newModel.getTemperatureUnits());
            this.setHeatCoolDelta(newModel.getHeatCoolDelta());
            this.setMaxHeatSet(newModel.getMaxHeatSet());
            this.setMinHeatSet(newModel.getMinHeatSet());
            this.setMaxCoolSet(newModel.getMaxCoolSet());
            this.setMinCoolSet(newModel.getMinCoolSet());
        }
    }

    /**
     * Reads every row through the shared project session without attaching schedules; each result
     * loads them lazily later.
     */
    public static List<HVAC> loadAll() throws SystemNotLoadedException{
        ProjectDaoHelper projectDaoHelper = ProjectDaoHelper.getInstance();
        List<HVAC> hvacs = projectDaoHelper.getDaoSession().getHVACDao().loadAll();
        AppLog.d("", " All HVAC fetched from DB");
        return hvacs;
    }

    public void setAvailableNestAwayModes(ArrayList<HVACHelper.NestAwayMode> availableNestAwayModes) {
        this.availableNestAwayModes = availableNestAwayModes;
    }

    public DradalorSparseArray<HVACSchedule> convertScheduleListToSparseArray(List<HVACSchedule> schedulesList) {
        // Returns null for a null list, so getScheduleList never stores a null array when the
        // query gives a list.
        if(schedulesList == null)
            return null;
        DradalorSparseArray<HVACSchedule> schedules = new DradalorSparseArray<>();
        for(HVACSchedule mHVACSchedule: schedulesList) {
            schedules.put(mHVACSchedule.getScheduleNumber(),mHVACSchedule);
        }
        return schedules;
    }

    /**
     * Delete the HVAC Entity
     */
    public void delete() {
        // Unlike insert and update, this does not attach on its own and fails with DaoException on
        // an object that was never attached to a session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Re-reads attributes whose values changed in the data layer, e.g. by user interaction. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * This method will update the HVAC Entry to DB.
     */
    public void update() {

        // Attaches on demand like insert, but it only issues an update, so the row must already
        // exist.
        if (myDao == null) {
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        myDao.update(this);
    }

    /**
     * To get List of HVAC Schedule
     */
    public List<HVACSchedule> getScheduleList() {

        // Queries only when the cache is null or empty; a detached object gets an empty list, and
        // mSchedules is left as it was.
        if (GeneralHelper.isCollectionNullOrEmpty(scheduleList))
        {
            if (daoSession == null) {
                AppLog.d(TAG,"Entity is detached from DAO context");
                scheduleList = new ArrayList<HVACSchedule>();
            } else
            {
                // Runs outside the lock, so two threads may both query, but only the first to
                // enter the synchronized block stores its result.
                List<HVACSchedule> newList = daoSession.getHVACScheduleDao()._queryHVAC_ScheduleList(UUID);
                // Rechecks under the lock so the list and the sparse array are replaced together
                // and only once, keeping them in step.
                synchronized (this) {
                    if(GeneralHelper.isCollectionNullOrEmpty(this.scheduleList)) {
                        scheduleList = newList;
                        this.mSchedules = convertScheduleListToSparseArray(scheduleList);
                    }
                }
            }
        }
        return scheduleList;
    }

    public int getIntegrationID() {
        return integrationID;
    }

    public void setIntegrationID(int integrationID) {
        this.integrationID = integrationID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {

        // Loads the parent project by the given ID only when no parent is set yet; an existing
        // parent is kept even if the ID differs.
        if(getParent() == null) {
            setParent(getParentDomainObject(parentID));
        }

        this.parentID = parentID;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }
    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public synchronized void resetScheduleList() {
        // Clears only the list, so the next getScheduleList call queries again and rebuilds
        // mSchedules; until then getSchedules still sees the old array.
        this.scheduleList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete and refresh throw until a session
        // is set again.
        myDao = daoSession != null ? daoSession.getHVACDao() : null;
    }

    public static HVAC loadByIntegrationId(int hvacIntegrationId) {
        HVAC mHVAC;
        // Uses the shared project session, so this needs the project database to be loaded.
        QueryBuilder<HVAC> mQueryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getHVACDao().queryBuilder();
        // The condition uses a placeholder value that the first query parameter replaces once the
        // query is built.
        mQueryBuilder.where(HVACDao.Properties.IntegrationID.eq(null));
        mQueryBuilder.limit(1);
        Query<HVAC> mQuery = mQueryBuilder.build();
        // Parameter index 0 is the integration-ID condition added above.
        mQuery.setParameter(0, hvacIntegrationId);
        // limit(1) keeps unique from seeing more than one row; it returns null when no thermostat
        // has this ID.
        mHVAC = mQuery.unique();
        return mHVAC;
    }
}
