/*
 * Holds a holiday timeclock event: its time of day, offset, mode list and a date-ordered list of
 * dates, plus the actions it runs. getNextFireTime, hasEventToday and getDatesString all go
 * through the dates and treat year-1 dates as yearly ones. Persistence uses a greenDAO session
 * that insert and update attach on first use, while refresh and delete require one already
 * attached. insert upserts by UUID, merging into the stored row when one exists. deepInsert then
 * cascades to the actions, which getActions later reads back lazily by the same UUID.
 */
package com.dradalor.lutronconnect.model;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.HolidayTimeClockEventDao;
import com.dradalor.lutronconnect.manager.SystemTimeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.DaoException;

/**
 * Holiday (override) timeclock event keyed by UUID; it fires on a list of dates instead of on
 * weekdays. A date whose year is 1 has no year of its own (the project XML gave none) and repeats
 * every year on that month and day.
 */
public class HolidayTimeClockEvent extends TimeClockEvent {
    private static final String TAG = "HolidayTimeClockEvent";
    /** The year the parser and the dates editor give a date that repeats every year. */
    private static final int REPEAT_YEARLY_YEAR = 1;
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
    private List<Date> dates;
    /**
     * Not persisted; only setModesList fills it, so getModes returns null until that is called.
     */
    private transient List<TimeclockMode> modes;

    // region Constructor
    public HolidayTimeClockEvent(DradalorDomainObject parentDO, String name) {
        super(parentDO, name);
        // The parent constructor starts with empty actions and dates and sort order 0, so the
        // event is usable before it is stored.
        actions = new ArrayList<Action>();
        dates = new ArrayList<Date>();
        sortOrder = 0;
    }
    // endregion

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.HolidayTimeClockEvent;
    }

    // region Copy constructor
    public HolidayTimeClockEvent(HolidayTimeClockEvent copy) {
        super(copy);
        actions = new ArrayList<Action>();
        for (Action currAction : copy.getActions()) {
            // Each action is rebuilt with the copy as its owner rather than shared with the
            // source; copy.getActions() may query the database when the source's list is empty.
            actions.add(new Action(currAction, this));
        }
        // Dates and actions are copied into fresh containers, so editing the copy leaves the
        // source event untouched.
        dates = new ArrayList<Date>(copy.getDates());
        sortOrder = copy.sortOrder;
    }
    // endregion

    // region Default constructor
    public HolidayTimeClockEvent() {
        super("");
        // Actions are left null here; getActions fills them on first access.
        dates = new ArrayList<Date>();
    }
    // endregion

    // region Project loader / deserialization constructor
    public HolidayTimeClockEvent(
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
            List<Date> dates,
            String timeClockUUID) {
        super(name);
        // Runs before the other fields are set; with no parent passed to super, it resolves the
        // TimeClock row by this UUID.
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
        this.setModeList(timeclockModeUUIDList);
        // Goes through setDates, so the loaded dates are copied and sorted like any other
        // assignment.
        this.setDates(dates);
    }
    // endregion

    // region Child object loading
    public void loadAllChildObjects() {
        for (Action action : this.getActions()) {
            // getActions may query the session first, so this also loads the actions themselves
            // when none are cached.
            action.loadAllChildObjects();
        }
    }
    // endregion

    // region Dates
    public List<Date> getDates() {
        // Returns the live list, so a caller that adds to it directly bypasses the sorting and
        // duplicate check of addDate.
        return dates;
    }

    /** Stores a copy of the list, kept in date order; null stores an empty list. */
    public void setDates(List<Date> dates) {
        this.dates = dates == null ? new ArrayList<Date>() : new ArrayList<Date>(dates);
        // Sorting on store keeps areDaysEqual order-independent: the same dates given in different
        // orders end up as equal lists.
        Collections.sort(this.dates);
    }

    /** Adds the date unless it is already in the list. */
    public void addDate(Date date) {
        if (!dates.contains(date)) {
            dates.add(date);
            // Re-sorting after each add keeps the list ordered for getRepeatYearly and for
            // display.
            Collections.sort(dates);
        }
    }

    public void removeDate(Date date) {
        // Removes the first equal Date; removing one element leaves the remaining order sorted.
        dates.remove(date);
    }

    /** True when the event's dates carry no year of their own and so recur every year. */
    public boolean getRepeatYearly() {
        if (GeneralHelper.isCollectionNullOrEmpty(dates)) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dates.get(0));
        // Only the first date is checked. Year 1 sorts before any real year, so in a sorted list
        // the first date is yearly whenever any date is.
        return c.get(Calendar.YEAR) == REPEAT_YEARLY_YEAR;
    }

    /**
     * The dates for display, comma separated, in the user's locale; dates that repeat every year
     * are shown without a year.
     */
    public String getDatesString(Context context) {
        DateFormat withYear = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat withoutYear = new SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd"),
                Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        Calendar c = Calendar.getInstance();
        for (Date date : dates) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            c.setTime(date);
            // Each date is formatted on its own. An empty list gives an empty string, and a mix
            // gives some dates with a year and some without.
            builder.append(c.get(Calendar.YEAR) == REPEAT_YEARLY_YEAR ? withoutYear.format(date) : withYear.format(date));
        }
        return builder.toString();
    }

    /** Whether the date falls on the same day as the calendar; a yearly date matches any year. */
    private static boolean isSameDay(Date date, Calendar day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // A yearly date matches on month and day alone, so it matches in any year; a dated one
        // must also match the year.
        boolean sameYear = c.get(Calendar.YEAR) == REPEAT_YEARLY_YEAR
                || c.get(Calendar.YEAR) == day.get(Calendar.YEAR);
        return sameYear
                && c.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                && c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean areDaysEqual(TimeClockEvent comparingEvent) {
        if (comparingEvent instanceof HolidayTimeClockEvent) {
            HolidayTimeClockEvent otherHolidayTimeClockEvent = (HolidayTimeClockEvent) comparingEvent;
            // Compares the sorted lists element by element, so both the dates and their count must
            // match; an event of any other type never matches.
            return dates.equals(otherHolidayTimeClockEvent.dates);
        }
        return false;
    }

    /**
     * The earliest moment at or after now on which one of the dates fires at the event time, or
     * null when every date has passed.
     */
    @Override
    public Date getNextFireTime() {
        Date now = SystemTimeManager.getInstance().getCurrentTime();
        Calendar timeInDay = Calendar.getInstance();
        // Only the hour and minute of the base class's time in day are used below; seconds and
        // milliseconds are zeroed so fire times fall on whole minutes.
        timeInDay.setTime(super.getTimeInDay());
        Date next = null;
        for (Date date : dates) {
            Calendar fireTime = Calendar.getInstance();
            fireTime.setTime(date);
            boolean yearly = fireTime.get(Calendar.YEAR) == REPEAT_YEARLY_YEAR;
            // Rebuilt per date from the same now, so every date is judged against one instant.
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            if (yearly) {
                // A yearly date is first tried in the current year. For example, with an event
                // time of 18:00 and now 19:00 on that month and day, this year's slot passed an
                // hour ago, so the step below moves it to next year.
                fireTime.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
            }
            fireTime.set(Calendar.HOUR_OF_DAY, timeInDay.get(Calendar.HOUR_OF_DAY));
            fireTime.set(Calendar.MINUTE, timeInDay.get(Calendar.MINUTE));
            fireTime.set(Calendar.SECOND, 0);
            fireTime.set(Calendar.MILLISECOND, 0);
            if (yearly && fireTime.getTime().before(now)) {
                // Only yearly dates roll forward; a dated one whose slot has passed stays in the
                // past and is skipped by the next test.
                fireTime.add(Calendar.YEAR, 1);
            }
            // A fire time exactly equal to now still counts, so an event due this minute is
            // returned rather than skipped.
            if (!fireTime.getTime().before(now) && (next == null || fireTime.getTime().before(next))) {
                next = fireTime.getTime();
            }
        }
        // Null when the list is empty or when every dated slot has passed and no yearly date
        // exists.
        return next;
    }

    @Override
    public boolean hasEventToday() {
        Calendar today = Calendar.getInstance();
        today.setTime(SystemTimeManager.getInstance().getCurrentTime());
        for (Date date : dates) {
            // Checks only the calendar day, not the event time, so a holiday already fired earlier
            // today still counts.
            if (isSameDay(date, today)) {
                return true;
            }
        }
        return false;
    }
    // endregion

    @Override
    protected DradalorDomainObject getParentDomainObject(String timeClockUUID) {
        // Holiday events hang off a TimeClock, looked up by that row's UUID; greenDAO returns null
        // when no such row is stored.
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
        // Appends to whatever getActions returns, which may first load the stored actions.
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

    @Override
    public void setModeList(String modeList) {
        this.modeList = modeList;
        // The string is also handed to the base class's setModes, so changing the list here also
        // refreshes whatever the base keeps for it.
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
        // A null session detaches the entity, which makes refresh and delete throw until a session
        // is set again.
        myDao = daoSession != null ? daoSession.getHolidayTimeClockEventDao() : null;
    }

    private transient HolidayTimeClockEventDao myDao;
    private transient DaoSession daoSession;

    private void setupDaoSession() {
        DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
        __setDaoSession(daoSession);
    }
    // endregion

    // region Persistence helper function
    public void deepInsert() {
        // The event row is written before its actions, and each action is tagged with this UUID
        // and type, the same UUID getActions queries by.
        insert();

        if (!(GeneralHelper.isCollectionNullOrEmpty(actions))) {
            for (Action action : actions) {
                action.setParentId(this.UUID);
                action.setParentType(DradalorObjectType.HolidayTimeClockEvent);
                action.deepInsert();
            }
        }
    }

    /** Inserts the entry, or merges it into the existing one and updates it. */
    public void insert() {
        if (myDao == null) {
            // Attaches to the project's current session on first use, so a freshly built event can
            // be inserted without being loaded first.
            setupDaoSession();
        }
        HolidayTimeClockEvent existingHolidayTimeClockEvent = myDao.load(UUID);
        if (existingHolidayTimeClockEvent == null) {
            // greenDAO's insert attaches this instance to the DAO, so later update and delete
            // calls work on it.
            myDao.insert(this);
            AppLog.d(TAG, "HolidayTimeClockEvent entry inserted " + this.UUID);
        } else {
            existingHolidayTimeClockEvent.merge(this);
            // The stored instance is the one merged and written back; this object's fields are
            // copied into it but this object is not the one attached.
            existingHolidayTimeClockEvent.update();
            AppLog.d(TAG, "HolidayTimeClockEvent entry updated " + this.UUID);
        }
    }

    /**
     * Null enum, name, mode list and dates fields keep their stored values; numeric fields always
     * overwrite, zero included.
     */
    private void merge(HolidayTimeClockEvent newHolidayTimeClockEvent) {
        if (newHolidayTimeClockEvent.getVariableEvent() != null) {
            this.setVariableEvent(newHolidayTimeClockEvent.getVariableEvent());
        }
        if (newHolidayTimeClockEvent.getOffsetType() != null) {
            this.setOffsetType(newHolidayTimeClockEvent.getOffsetType());
        }
        this.setEventNumber(newHolidayTimeClockEvent.getEventNumber());
        if (newHolidayTimeClockEvent.getName() != null) {
            this.setName(newHolidayTimeClockEvent.getName());
        }
        if (newHolidayTimeClockEvent.getModeList() != null) {
            this.setModeList(newHolidayTimeClockEvent.getModeList());
        }
        if (newHolidayTimeClockEvent.getDates() != null) {
            this.setDates(newHolidayTimeClockEvent.getDates());
        }
        this.setSortOrder(newHolidayTimeClockEvent.getSortOrder());
        this.setHours(newHolidayTimeClockEvent.getHours());
        this.setMinutes(newHolidayTimeClockEvent.getMinutes());
        this.setOffsetHours(newHolidayTimeClockEvent.getOffsetHours());
        this.setOffsetMinutes(newHolidayTimeClockEvent.getOffsetMinutes());
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        if (getParent() == null) {
            // The TimeClock is loaded only when no parent is set yet; a later ID change replaces
            // just the stored string.
            this.setParent(getParentDomainObject(parentId));
        }
        this.parentId = parentId;
    }

    public void refresh() {
        if (myDao == null) {
            // Unlike insert and update, refresh does not attach a session on its own; the entity
            // must have been loaded or inserted first.
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            setupDaoSession();
        }
        // Attaches lazily like insert, then writes all columns by primary key.
        myDao.update(this);
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes only this row; its actions are left to the caller.
        myDao.delete(this);
    }
    // endregion

    // region Create resolve from daoSession method
    private List<Action> actions;

    /** Clears the cached actions so they are queried again on next access. */
    public synchronized void resetActions() {
        // The next getActions call then queries the session again.
        actions = null;
    }

    @Override
    public List<Action> getActions() {
        // An empty list is treated like an unloaded one, so an event with no actions queries the
        // session again on every call.
        if (GeneralHelper.isCollectionNullOrEmpty(actions)) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                // A detached event gets a new empty list rather than null, so callers can iterate
                // and add without a null check.
                actions = new ArrayList<Action>();
            } else {
                List<Action> actionsNew = daoSession
                        .getActionDao()
                        ._queryHolidayTimeClockEvent_Actions(UUID);
                // The query runs outside the lock, and the result is kept only if no other thread
                // filled the list meanwhile; concurrent first calls therefore share one list.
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
    public static HolidayTimeClockEvent load(String UUID) {
        // Uses the project's current session and returns null when no row has this UUID.
        return ProjectDaoHelper.getInstance().getDaoSession().getHolidayTimeClockEventDao().load(UUID);
    }
    // endregion
}
