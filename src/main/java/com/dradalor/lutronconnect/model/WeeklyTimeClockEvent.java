/*
 * Holds a weekly recurring timeclock event: a time of day with offset and variable-event settings,
 * an enabled flag per weekday, a mode list string and a list of child actions, all persisted
 * through greenDAO. getNextFireTime combines the base class's time of day, the weekday flags and
 * the current day from SystemTimeManager to work out when the event next runs. deepInsert stores
 * the event first through insert, which inserts a new row or merges into the row with the same
 * UUID and updates it. It then tags each cached action with this event's UUID and type and
 * deep-inserts it. Actions are cached in a field that getActions fills from the session's action
 * query and that resetActions clears.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.WeeklySchedule;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.WeeklyTimeClockEventDao;
import com.dradalor.lutronconnect.manager.SystemTimeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class WeeklyTimeClockEvent extends TimeClockEvent implements WeeklySchedule {
    private static final String TAG = "WeeklyTimeClockEvent";
    private String UUID;
    private int eventNumber;
    private String name;
    private int sortOrder;
    private int hours;
    private int minutes;
    private int offsetHours;
    private int offsetMinutes;
    private DradalorConstant.VariableEvent variableEvent;
    private DradalorConstant.OffsetType offsetType;
    private String parentId;
    private String modeList;
    /**
     * Keyed by weekday with a Boolean enabled flag. The parent/name constructor fills all seven
     * days with true. The loader constructor and setDays(Map) store the caller's map object
     * itself.
     */
    private Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> days;
    /**
     * Transient, so it is not stored with the row. It is assigned only through setModesList.
     */
    private transient List<TimeclockMode> modes;

    // region Constructor
    public WeeklyTimeClockEvent(DradalorDomainObject parentDO, String name) {
        super(parentDO, name);
        // A new event starts with an empty action list and every weekday enabled.
        actions = new ArrayList<Action>();
        days = new HashMap<DradalorConstant.DAYS_OF_THE_WEEK, Boolean>();
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Monday, true);
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Tuesday, true);
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Wednesday, true);
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Thursday, true);
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Friday, true);
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Saturday, true);
        days.put(DradalorConstant.DAYS_OF_THE_WEEK.Sunday, true);
        sortOrder = 0;
    }
    // endregion

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.WeeklyTimeClockEvent;
    }

    // region Copy constructor
    public WeeklyTimeClockEvent(WeeklyTimeClockEvent copy) {
        super(copy);
        actions = new ArrayList<Action>();
        // Each action is rebuilt with new Action(currAction, this), so the copy owns separate
        // action objects tied to it. Reading copy.getActions() can trigger a DAO query on the
        // source if its cache is empty.
        for (Action currAction : copy.getActions()) {
            actions.add(new Action(currAction, this));
        }
        days = new HashMap<DradalorConstant.DAYS_OF_THE_WEEK, Boolean>();
        // Copies the day flags into a fresh map, so toggling a day on the copy leaves the source
        // unchanged.
        days.putAll(copy.days);
        sortOrder = copy.sortOrder;
    }
    // endregion

    // region Default constructor
    public WeeklyTimeClockEvent() {
        // Leaves days and actions unset. days stays null until setDays(Map) or merge assigns a
        // map.
        super("");
    }
    // endregion

    // region Project loader / deserialization constructor
    public WeeklyTimeClockEvent(
            int sortOrder,
            int hours,
            int minutes,
            int offsetHours,
            int offsetMinutes,
            DradalorConstant.VariableEvent variableEvent,
            DradalorConstant.OffsetType offsetType,
            String UUID,
            int eventNumber,
            String name,
            String timeclockModeUUIDList,
            Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> days,
            String timeClockUUID) {
        super(name);
        // Runs before the other fields are set: it loads the owning timeclock by UUID and attaches
        // it as parent when none is set.
        this.setParentId(timeClockUUID);
        this.sortOrder = sortOrder;
        this.hours = hours;
        this.minutes = minutes;
        this.offsetHours = offsetHours;
        this.offsetMinutes = offsetMinutes;
        this.variableEvent = variableEvent;
        this.offsetType = offsetType;
        this.UUID = UUID;
        this.eventNumber = eventNumber;
        this.name = name;
        // Stores the string and also hands it to setModes.
        this.setModeList(timeclockModeUUIDList);
        this.days = days;
    }
    // endregion

    // region Child object loading
    public void loadAllChildObjects() {
        // Reads through getActions, so an empty cache is first filled from the DAO before each
        // action loads its own children.
        for (Action action : this.getActions()) {
            action.loadAllChildObjects();
        }
    }
    // endregion

    public List<String> getActiveDays() {
        List<String> ret = new ArrayList<String>();
        // Adds the toString name of each enabled day. The order follows the map's key iteration,
        // not weekday order.
        for (DradalorConstant.DAYS_OF_THE_WEEK day : days.keySet()) {
            if (days.get(day).booleanValue()) {
                ret.add(day.toString());
            }
        }
        return ret;
    }

    @Override
    public boolean[] getSelectedDays() {
        // Each slot is indexed by the enum ordinal. A day missing from the map leaves its slot
        // false, so a map with only Monday set to true yields true at Monday's ordinal and false
        // everywhere else.
        boolean[] ret = new boolean[7];
        for (DradalorConstant.DAYS_OF_THE_WEEK day : days.keySet()) {
            ret[day.ordinal()] = days.get(day);
        }
        return ret;
    }

    public void setDays(Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> days) {
        this.days = days;
    }

    public void setDays(List<String> activeDays) {
        // Only days already present as keys are updated. A day is enabled when its exact toString
        // name is in the list, and every other day is disabled.
        for (DradalorConstant.DAYS_OF_THE_WEEK day : days.keySet()) {
            days.put(day, activeDays.contains(day.toString()));
        }
    }

    public void setDays(String activeDayString) {
        if (activeDayString != null) {
            // Splits on bare commas with no trimming, so "Monday,Friday" enables both days, while
            // in "Monday, Friday" the entry " Friday" matches nothing. A null string leaves the
            // flags unchanged.
            setDays(Arrays.asList(activeDayString.split(",")));
        }
    }

    public void removeDay(String day) {
        // Enum valueOf throws IllegalArgumentException for a name that is not a constant.
        removeDay(DradalorConstant.DAYS_OF_THE_WEEK.valueOf(day));
    }

    @Override
    public void removeDay(DradalorConstant.DAYS_OF_THE_WEEK day) {
        days.put(day, false);
    }

    public void addDay(String day) {
        addDay(DradalorConstant.DAYS_OF_THE_WEEK.valueOf(day));
    }

    @Override
    public void addDay(DradalorConstant.DAYS_OF_THE_WEEK day) {
        days.put(day, true);
    }

    @Override
    public boolean areDaysEqual(TimeClockEvent comparingEvent) {

        if (comparingEvent instanceof WeeklyTimeClockEvent) {
            WeeklyTimeClockEvent otherWeeklyTimeClockEvent = (WeeklyTimeClockEvent) comparingEvent;
            // Map.equals needs the same keys with the same flags. Any event that is not weekly
            // compares unequal.
            return days.equals(otherWeeklyTimeClockEvent.days);
        }

        return false;
    }

    /**
     * Scans forward from the day after the given day to the last constant, then wraps to the first
     * constant and stops before the given day. For example, with only ordinal 2 enabled and day at
     * ordinal 5, it checks 6, then 0 through 4, and returns ordinal 2. If no other day is enabled,
     * the given day itself is returned whether or not it is enabled.
     */
    private DradalorConstant.DAYS_OF_THE_WEEK getNextDayAfter(DradalorConstant.DAYS_OF_THE_WEEK day) {
        DradalorConstant.DAYS_OF_THE_WEEK[] dows = DradalorConstant.DAYS_OF_THE_WEEK.values();
        // Cycle through the days to the end
        for (int i = day.ordinal() + 1; i < dows.length; i++) {
            if (days.get(dows[i])) {
                return dows[i];
            }
        }
        // Go back to the beginning and keep going
        for (int i = 0; i < day.ordinal(); i++) {
            if (days.get(dows[i])) {
                return dows[i];
            }
        }
        // Only get here if the only day we can find is day
        return day;
    }

    @Override
    public Date getNextFireTime() {
        // The result keeps the hour and minute from getTimeInDay and moves forward only by whole
        // days.
        Calendar fireTime = Calendar.getInstance();
        // Store the event time as a calendar for simpler handling
        fireTime.setTime(super.getTimeInDay());
        // Check if we still need to run today
        if (!hasEventToday() || SystemTimeManager.getInstance().getCurrentTime().after(fireTime.getTime())) {
            DradalorConstant.DAYS_OF_THE_WEEK currentDay =
                    DradalorConstant.DAYS_OF_THE_WEEK.valueOf(SystemTimeManager.getInstance().getCurrentDay());
            DradalorConstant.DAYS_OF_THE_WEEK fireDay = getNextDayAfter(currentDay);
            // Equal ordinals mean no other day is enabled, including the case where no day is
            // enabled at all, so the event moves a full week ahead.
            if (currentDay.ordinal() == fireDay.ordinal()) {
                fireTime.add(Calendar.DAY_OF_YEAR, 7);
            } else if (currentDay.ordinal() < fireDay.ordinal()) {
                // A later day in the same enum order adds the difference. For example, today at
                // ordinal 1 and fire day at ordinal 3 gives 2 days.
                fireTime.add(Calendar.DAY_OF_YEAR, fireDay.ordinal() - currentDay.ordinal());
            } else {
                // The fire day wraps into next week. For example, today at ordinal 5 and fire day
                // at ordinal 2 gives 7 - (5 - 2) = 4 days.
                fireTime.add(
                        Calendar.DAY_OF_YEAR,
                        7 - (currentDay.ordinal() - fireDay.ordinal()));
            }
        }

        return fireTime.getTime();
    }

    @Override
    public boolean hasEventToday() {
        DradalorConstant.DAYS_OF_THE_WEEK currentDay =
                DradalorConstant.DAYS_OF_THE_WEEK.valueOf(SystemTimeManager.getInstance().getCurrentDay());
        return days.get(currentDay);
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String timeClockUUID) {
        return ProjectDaoHelper.getInstance().getDaoSession().getTimeClockDao().load(timeClockUUID);
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int order) {
        sortOrder = order;
    }

    @Override
    public void addAction(Action action) {
        // Goes through getActions, so the cache is filled before the action is appended. The new
        // action reaches the database only through deepInsert.
        this.getActions().add(action);
    }

    @Override
    public int getHours() {
        return hours;
    }

    @Override
    public void setHours(int hours) {
        this.hours = hours;
    }

    @Override
    public int getMinutes() {
        return minutes;
    }

    @Override
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    @Override
    public int getOffsetHours() {
        return offsetHours;
    }

    @Override
    public void setOffsetHours(int offsetHours) {
        this.offsetHours = offsetHours;
    }

    @Override
    public int getOffsetMinutes() {
        return offsetMinutes;
    }

    @Override
    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }

    @Override
    public String getUUID() {
        return UUID;
    }

    @Override
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public int getEventNumber() {
        return eventNumber;
    }

    @Override
    public void setEventNumber(int eventNumber) {
        this.eventNumber = eventNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setModesList(List<TimeclockMode> modes) {
        this.modes = modes;
    }

    @Override
    public DradalorConstant.OffsetType getOffsetType() {
        return offsetType;
    }

    @Override
    public void setOffsetType(DradalorConstant.OffsetType offsetType) {
        this.offsetType = offsetType;
    }

    @Override
    public DradalorConstant.VariableEvent getVariableEvent() {
        return variableEvent;
    }

    @Override
    public void setVariableEvent(DradalorConstant.VariableEvent variableEvent) {
        this.variableEvent = variableEvent;
    }

    public Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> getDays() {
        return days;
    }

    @Override
    public void setModeList(String modeList) {
        this.modeList = modeList;
        // Keeps the raw string and the parsed modes in step on every assignment, including the
        // loader constructor and merge.
        setModes(modeList);
    }

    @Override
    public String getModeList() {
        return modeList;
    }

    @Override
    public List<TimeclockMode> getModes() {
        return modes;
    }

    // region greenDAO session
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO. insert and update then bind again, while refresh and
        // delete throw.
        myDao = daoSession != null ? daoSession.getWeeklyTimeClockEventDao() : null;
    }

    private transient WeeklyTimeClockEventDao myDao;
    private transient DaoSession daoSession;
    // endregion

    // region setup daoSession
    private void setupDaoSession() {
        DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
        __setDaoSession(daoSession);
    }
    // endregion

    // region Persistence helper function
    public void deepInsert() {
        insert();

        // Reads the actions field directly rather than through getActions, so no DAO query happens
        // here and only actions already cached are stored.
        if (!(GeneralHelper.isCollectionNullOrEmpty(actions))) {
            for (Action action : actions) {
                // The parent id and type are set before each action's own deepInsert, so every
                // stored action points at this event's UUID.
                action.setParentId(this.UUID);
                action.setParentType(DradalorObjectType.WeeklyTimeClockEvent);
                action.deepInsert();
            }
        }
    }

    /** Inserts the entry, or merges it into the existing one and updates it. */
    public void insert() {
        if (myDao == null) {
            setupDaoSession();
        }
        // A row with the same UUID is merged into and updated instead of inserted, so repeated
        // inserts keep a single row.
        WeeklyTimeClockEvent existingWeeklyTimeClockEvent = myDao.load(UUID);
        if (existingWeeklyTimeClockEvent == null) {
            myDao.insert(this);
            AppLog.d(TAG, "WeeklyTimeClockEvent entry inserted " + this.UUID);
        } else {
            existingWeeklyTimeClockEvent.merge(this);
            existingWeeklyTimeClockEvent.update();
            AppLog.d(TAG, "WeeklyTimeClockEvent entry updated " + this.UUID);
        }
    }

    private void merge(WeeklyTimeClockEvent newWeeklyTimeClockEvent) {
        // The enums, name, mode list and day map are copied only when non-null. The numeric fields
        // are always copied, so zeros on the incoming event overwrite stored values. The incoming
        // day map object itself is shared, not copied.
        if (newWeeklyTimeClockEvent.getVariableEvent() != null) {
            this.setVariableEvent(newWeeklyTimeClockEvent.getVariableEvent());
        }
        if (newWeeklyTimeClockEvent.getOffsetType() != null) {
            this.setOffsetType(newWeeklyTimeClockEvent.getOffsetType());
        }
        this.setEventNumber(newWeeklyTimeClockEvent.getEventNumber());
        if (newWeeklyTimeClockEvent.getName() != null) {
            this.setName(newWeeklyTimeClockEvent.getName());
        }
        if (newWeeklyTimeClockEvent.getModeList() != null) {
            this.setModeList(newWeeklyTimeClockEvent.getModeList());
        }
        if (newWeeklyTimeClockEvent.getDays() != null) {
            this.setDays(newWeeklyTimeClockEvent.getDays());
        }
        this.setSortOrder(newWeeklyTimeClockEvent.getSortOrder());
        this.setHours(newWeeklyTimeClockEvent.getHours());
        this.setMinutes(newWeeklyTimeClockEvent.getMinutes());
        this.setOffsetHours(newWeeklyTimeClockEvent.getOffsetHours());
        this.setOffsetMinutes(newWeeklyTimeClockEvent.getOffsetMinutes());
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        // Resolves the parent from the DAO only when none is attached. The id is stored
        // regardless.
        if (getParent() == null) {
            this.setParent(getParentDomainObject(parentId));
        }
        this.parentId = parentId;
    }

    public void refresh() {
        // Unlike update, which binds a session on demand, refresh and delete require an entity
        // already attached to a DAO and otherwise throw DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            setupDaoSession();
        }
        myDao.update(this);
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    // endregion

    // region Create resolve from daoSession method
    private List<Action> actions;

    /** Clears the cached actions so they are queried again on next access. */
    public synchronized void resetActions() {
        // The next getActions call queries the session again.
        actions = null;   // reset cache
    }

    @Override
    public List<Action> getActions() {
        // An empty cache counts as unset, so an event with no stored actions queries again on
        // every call.
        if (GeneralHelper.isCollectionNullOrEmpty(actions)) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                // A detached entity gets an in-memory empty list. Because that list is empty, a
                // later call after a session is attached still queries.
                actions = new ArrayList<Action>();
            } else {
                List<Action> actionsNew = daoSession
                        .getActionDao()
                        ._queryWeeklyTimeClockEvent_Actions(UUID);
                // The query runs outside the lock, and the result is assigned only if no other
                // thread filled the cache in the meantime. A concurrent fill wins and this result
                // is dropped.
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(actions)) {
                        actions = actionsNew;
                    }
                }
            }
        }
        return actions;
    }
    // endregion

    // region load method
    public static WeeklyTimeClockEvent load(String UUID) {
        return ProjectDaoHelper.getInstance().getDaoSession().getWeeklyTimeClockEventDao().load(UUID);
    }
    // endregion
}
