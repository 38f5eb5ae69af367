package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.HolidayTimeClockEventDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.TimeClockDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.WeeklyTimeClockEventDao;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.listener.TimeclockUpdateReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Model of a time clock, persisted through greenDAO. It also receives timeclock updates, which it
 * applies to its cached events.
 */
public class TimeClock extends DradalorDomainObject implements DradalorIntegrationObject, IDradalorUUIDObject, TimeclockUpdateReceiver {
    private String UUID;
    private Integer integrationID;
    private String name;
    private String parentId;
    private String timeClockModeId;
    private TimeclockMode normalMode;
    private List<TimeclockMode> modes;
    private int sortOrder;
    private static final String TAG = TimeClock.class.getSimpleName();
    private transient List<TimeClockEvent> mTimeClockEvents;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, and refresh, update and delete then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getTimeClockDao() : null;
    }

    /**
     * Only this constructor stores a UUID and integration id. Modes and the event cache are left
     * null and are built on first access.
     */
    public TimeClock(int sortOrder, String UUID, Integer integrationID,
            String name, String parentId, String timeClockModeId) {
        super(name);
        this.sortOrder = sortOrder;
        this.UUID = UUID;
        this.integrationID = integrationID;
        this.name = name;
        setParentId(parentId);
        this.timeClockModeId = timeClockModeId;
    }

    public TimeClock() {
        super(null);
    }
    /**
     * Implementation of abstract constructor.
     *
     * @param parent DradalorDomainObject
     * @param name   String
     */
    public TimeClock(DradalorDomainObject parent, String name)
    {
        // Starts with empty modes and events, and the UUID stays null until setUUID is called.
        // While the UUID is null, loadTimeClockEvents never queries the database.
        super(parent, name);
        modes = new ArrayList<TimeclockMode>();
        mTimeClockEvents = new ArrayList<>();
        sortOrder = 0;
    }

    /**
     * Resolves modes first, then loads the children of each holiday and weekly event fetched by
     * this UUID. These fetched instances are separate from the mTimeClockEvents cache.
     */
    public void loadAllChildObjects() {
        getModes();
        // Events are stored with this time clock's UUID as their parent id
        List<HolidayTimeClockEvent> holidayTimeClockEvents = fetchHolidayTimeClockEvents(this.UUID);
        for(HolidayTimeClockEvent holidayTimeClockEvent : holidayTimeClockEvents) {
            holidayTimeClockEvent.loadAllChildObjects();
        }

        List<WeeklyTimeClockEvent> weeklyTimeClockEvents = fetchWeeklyTimeClockEvents(this.UUID);
        for(WeeklyTimeClockEvent weeklyTimeClockEvent : weeklyTimeClockEvents) {
            weeklyTimeClockEvent.loadAllChildObjects();
        }
    }
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns all the modes except for Suspend mode
     */
    public List<TimeclockMode> getModesWithoutSuspend() {
        // Copies the list so the removal does not alter the cached modes. Index 1 is taken to be
        // Suspend, so the mode order loaded or added must keep it there. A list with fewer than
        // two modes throws IndexOutOfBoundsException.
        ArrayList<TimeclockMode> modesList = new ArrayList<>(getModes());
        //remove suspend mode
        modesList.remove(1);
        return modesList;
    }

    /**
     * This returns all the time clock events for this time clock (holiday and weekly events).
     * @return The list of all the available time clock events
     */
    public List<TimeClockEvent> getAllTimeClockEvents() {
        return loadTimeClockEvents();
    }

    /**
     * Builds a new filtered list on each call, so adding to the result does not add to the time
     * clock.
     */
    public DradalorDOList<TimeClockEvent> getWeeklyTimeClockEvents() {
        DradalorDOList<TimeClockEvent> timeClockEvents = new DradalorDOList<>();
        List<TimeClockEvent> events = loadTimeClockEvents();
        for(TimeClockEvent event : events) {
            if (event instanceof WeeklyTimeClockEvent) {
                timeClockEvents.add(event);
            }
        }
        //Sort time clock events
        if(SystemHelper.useEventsByTimeSortOrder()) {
            Collections.sort(timeClockEvents);
        }
        return timeClockEvents;
    }

    /**
     * This returns only the holiday time clock events for this time clock.
     * @return The list of all the available holiday time clock events
     */
    public DradalorDOList<TimeClockEvent> getHolidayTimeClockEvents() {
        DradalorDOList<TimeClockEvent> timeClockEvents = new DradalorDOList<>();
        List<TimeClockEvent> events = loadTimeClockEvents();
        for(TimeClockEvent event : events) {
            if (event instanceof HolidayTimeClockEvent) {
                timeClockEvents.add(event);
            }
        }
        //Sort time clock events
        if(SystemHelper.useEventsByTimeSortOrder()) {
            Collections.sort(timeClockEvents);
        }
        return timeClockEvents;
    }

    /**
     * This returns the TimeClockEvent based on the position provided.
     * @param position the position index of the time clock event
     * @return the corresponding time clock event
     */
    public TimeClockEvent getTimeClockEvent(int position)
    {
        // The position indexes the combined holiday-then-weekly list, not either filtered list. It
        // throws if the position is out of range.
        return loadTimeClockEvents().get(position);
    }

    @Override
    public Integer getIntegrationId() {
        return this.integrationID;
    }

    @Override
    public void setIntegrationId(Integer integrationId) {
        this.integrationID = integrationId;
    }

    /**
     * Add a mode that is associated to the instance.
     * @param name Name of the mode
     * @param number Number of the mode
     */
    public void addMode(String name, int number, String uuid) {
        TimeclockMode mode = new TimeclockMode(this, name);
        mode.setUUID(uuid);
        if("Normal".equals(name))
            normalMode = mode;
        mode.setModeNumber(number);
        getModes().add(mode);
    }

    /**
     * A null event is ignored. The event is added only to the in-memory cache, and is persisted by
     * deepInsert.
     */
    public void addTimeClockEvent(TimeClockEvent timeClockEvent) {
        if(timeClockEvent != null) {
            loadTimeClockEvents().add(timeClockEvent);
        }
    }

    /**
     * The cache is treated as unloaded while it is empty, so a time clock with no events queries
     * the database on every call. Holiday events are placed before weekly events.
     */
    private List<TimeClockEvent> loadTimeClockEvents() {
        if(GeneralHelper.isCollectionNullOrEmpty(mTimeClockEvents)) {
            mTimeClockEvents = new ArrayList<TimeClockEvent>();
            if(this.UUID != null) {
                mTimeClockEvents.addAll(fetchHolidayTimeClockEvents(this.UUID));
                mTimeClockEvents.addAll(fetchWeeklyTimeClockEvents(this.UUID));
            }
        }
        return mTimeClockEvents;
    }

    @Override
    public void timeclockModeReceived(String name) {

    }

    @Override
    public void timeclockEventEnabledUpdateReceived(int eventNumber, int mode) {
        for(TimeClockEvent timeClockEvent : loadTimeClockEvents()) {
            if(timeClockEvent.getEventNumber() == eventNumber) {
                // 2 = disabled, 1 = enabled
                if(mode == 2) {
                    timeClockEvent.setEnabled(false);
                } else if(mode == 1) {
                    timeClockEvent.setEnabled(true);
                }
            }
        }
    }

    /**
     * Compares names case-insensitively. A new event has no number yet, so any existing match
     * counts as a clash. A saved event is excluded from the search by its own event number. An
     * event with a null name throws NullPointerException.
     */
    public boolean hasTimeClockEventWithName(String newTimeClockEventName, TimeClockEvent currentTimeClockEvent) {
        boolean retValue = false;
        if(currentTimeClockEvent.isNewEvent()) {
            for(TimeClockEvent timeClockEvent : loadTimeClockEvents()) {
                //Check for TimeClockEvent with the same name
                if(timeClockEvent.getName().equalsIgnoreCase(newTimeClockEventName)) {
                    retValue = true;
                    break;
                }
            }
        } else {
            int currentEventNumber = currentTimeClockEvent.getEventNumber();
            for(TimeClockEvent timeClockEvent : loadTimeClockEvents()) {
                //Check for criteria that event number is different and name is same
                if(currentEventNumber != timeClockEvent.getEventNumber() &&
                        timeClockEvent.getName().equalsIgnoreCase(newTimeClockEventName)) {
                    retValue = true;
                    break;
                }
            }
        }
        return retValue;
    }
    /**
     * Handles interface DradalorObject implementation.
     * @return boolean. True if the integration id is not 0.
     */
    public boolean canBuild() {
        // A null integrationID returns false.
        if (integrationID != null && 0 != integrationID)
           return true;
        return false;
    }

    /**
     * Handles interface DradalorObject implementation.
     * @return boolean. Same as canBuild().
     */
    public boolean canEdit() {
        return canBuild();
    }

    @Override
    public String getUUID() {
        return this.UUID;
    }

    @Override
    public void setUUID(String uuid) {
        this.UUID = uuid;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentId) {
        return ProjectDaoHelper.getInstance().getDaoSession().getProjectDao().load(parentId);
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.TimeClock;
    }


    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getIntegrationID() {
        return this.integrationID;
    }

    public void setIntegrationID(Integer integrationID) {
        this.integrationID = integrationID;
    }
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TimeClockDao myDao;

    public void refresh() {
        if (myDao == null) {
            // Thrown while no DaoSession is attached; insert is the only method here that attaches
            // one on its own.
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }


    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetModes() {
        // Leaves the list null; getModes then reloads it from the database if a session is
        // attached.
        modes = null;
    }

    /**
     * Inserts the entity into the database, correctly handles the relation
     */
    public void deepInsert()
    {
        // The time clock row is written first, then the modes, each event and normalMode are
        // stamped with this UUID as their parent. Calling getHolidayTimeClockEvents and
        // getWeeklyTimeClockEvents loads the event cache from the database if it is empty.
        insert();
        if (!GeneralHelper.isCollectionNullOrEmpty(modes)) {
            for(TimeclockMode data: modes) {
                data.setTimeClockUUID(UUID);
                data.insert();
            }
        }
        for(TimeClockEvent timeClockEvent : getHolidayTimeClockEvents()) {
            HolidayTimeClockEvent holidayTimeClockEvent = (HolidayTimeClockEvent) timeClockEvent;
            holidayTimeClockEvent.setParentId(UUID);
            holidayTimeClockEvent.deepInsert();
        }
        for(TimeClockEvent timeClockEvent : getWeeklyTimeClockEvents()) {
            WeeklyTimeClockEvent weeklyTimeClockEvent = (WeeklyTimeClockEvent) timeClockEvent;
            weeklyTimeClockEvent.setParentId(UUID);
            weeklyTimeClockEvent.deepInsert();
        }
        // normalMode is inserted again here even when it is already in the modes list. This relies
        // on TimeclockMode.insert handling a row that already exists.
        if(normalMode != null) {
            normalMode.setTimeClockUUID(UUID);
            normalMode.insert();
        }
    }

    /**
     * Inserts the entity into the database, did not handle the relation.
     */
    public void insert()
    {
        // Attaches the project session on demand, so a detached time clock can still be saved.
        if (myDao == null)
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        // The foreign key is copied from normalMode's UUID before the write, so the stored row
        // points at that mode.
        if(normalMode != null) {
            setTimeClockModeId(normalMode.getUUID());
        }

        // Works as an upsert keyed by UUID. An existing row is merged and updated, and this
        // instance stays unattached to it.
        TimeClock dataStored = myDao.load(this.UUID);
        if (null == dataStored)        {
            myDao.insert(this);
            AppLog.i(TAG, "TimeClock entry inserted " + UUID);
        }
        else {
            dataStored.merge(this);
            dataStored.update();
            AppLog.i(TAG, "TimeClock entry updated " + UUID);
        }
    }

    private void merge(TimeClock source) {
        // Null fields in the source are skipped, so a null name cannot overwrite a stored name.
        // Modes are always copied, because getModes never returns null.
        if(source.getName() != null) {
            this.setName(source.getName());
        }
        if(source.getModes() != null) {
            this.setModes(source.getModes());
        }
        if(source.getIntegrationID() != null) {
            this.setIntegrationID(source.getIntegrationID());
        }
        if(source.getParentId() != null) {
            this.setParentId(source.getParentId());
        }
        if(source.getTimeClockModeId() != null) {
            this.setTimeClockModeId(source.getTimeClockModeId());
        }
        this.setSortOrder(source.getSortOrder());
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<TimeclockMode> getModes() {
        // An empty list is treated as unresolved, so a time clock with no modes queries again on
        // every call. When detached, it returns a fresh empty list and does not throw.
        if (GeneralHelper.isCollectionNullOrEmpty(modes)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null)
            {
                AppLog.d(TAG, "Entity is detached from DAO context");
                modes = new ArrayList<TimeclockMode>();
                return modes;
            }
            List<TimeclockMode> modesNew = daoSession.getTimeclockModeDao()._queryTimeClock_Modes(UUID);
            // Double-checked, so a list set by another thread while the query ran is kept rather
            // than replaced.
            synchronized (this) {
                if (GeneralHelper.isCollectionNullOrEmpty(modes)) {
                    modes = modesNew;
                }
            }
        }
        return modes;
    }



    /**
     * This is an utility function to help fetch WeeklyTimeClockEvents belonging to this TimeClock using GreenDAO
     * ORM. Since it is used internally, it is kept private.
     */
    private List<WeeklyTimeClockEvent> fetchWeeklyTimeClockEvents(String parentID) {

        Query<WeeklyTimeClockEvent> query;

        synchronized (this) {
            QueryBuilder<WeeklyTimeClockEvent> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getWeeklyTimeClockEventDao().queryBuilder();
            // Builds the query with a null placeholder that is bound per thread below. greenDAO
            // Query objects belong to one thread, hence forCurrentThread.
            queryBuilder.where(WeeklyTimeClockEventDao.Properties.ParentId.eq(null));
            query = queryBuilder.build();
        }

        Query<WeeklyTimeClockEvent> threadSpecificQuery = query.forCurrentThread();
        threadSpecificQuery.setParameter(0, parentID);
        return  threadSpecificQuery.list();
    }

    /**
     * This is an utility function to help fetch HolidayTimeClockEvents belonging to this TimeClock using GreenDAO
     * ORM. Since it is used internally, it is kept private.
     */
    private List<HolidayTimeClockEvent> fetchHolidayTimeClockEvents(String parentID) {
        AppLog.d(TAG,"Fetching holiday time clock events with parent id " +  parentID);

        Query<HolidayTimeClockEvent> query;

        synchronized (this) {
            QueryBuilder<HolidayTimeClockEvent> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getHolidayTimeClockEventDao().queryBuilder();
            // Same parameter pattern as the weekly fetch: build once with null, then bind parentID
            // on a thread-specific copy.
            queryBuilder.where(HolidayTimeClockEventDao.Properties.ParentId.eq(null));
            query = queryBuilder.build();
        }

        Query<HolidayTimeClockEvent> threadSpecificQuery = query.forCurrentThread();
        threadSpecificQuery.setParameter(0, parentID);
        return  threadSpecificQuery.list();
    }

    /**
     * This is an function to help fetch ALL TimeClock from database.
     * @return TimeClock list.
     */
    public static List<TimeClock> loadAll()
    {
        List<TimeClock> projects;
        projects = ProjectDaoHelper.getInstance().getDaoSession().getTimeClockDao().loadAll();
        AppLog.d(TAG, " All time clocks fetched from DB");
        return projects;
    }

    public void setModes(List<TimeclockMode> modes) {
        this.modes = modes;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** Key of the last resolved normal mode. */
    private transient String normalMode__resolvedKey;

    public void setNormalMode(TimeclockMode normalMode) {
        synchronized (this) {
            this.normalMode = normalMode;
            timeClockModeId = normalMode == null ? null : normalMode.getUUID();
            normalMode__resolvedKey = timeClockModeId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public TimeclockMode getNormalMode() {
        String __key = this.timeClockModeId;
        // The keys are compared by reference, so an equal but distinct String still triggers a
        // reload. A null key also reloads on every call.
        if (normalMode__resolvedKey == null || normalMode__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TimeclockMode normalModeNew = daoSession.getTimeclockModeDao().load(__key);
            synchronized (this) {
                normalMode = normalModeNew;
            normalMode__resolvedKey = __key;
            }
        }
        return normalMode;
    }

    public String getTimeClockModeId() {
        return this.timeClockModeId;
    }

    public void setTimeClockModeId(String timeClockModeId) {
        this.timeClockModeId = timeClockModeId;
    }

    public static TimeClock loadByIntegrationId(int integrationID) {
        QueryBuilder<TimeClock> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getTimeClockDao().queryBuilder();
        // The integration id is bound as parameter 0 in place of the null placeholder. limit(1)
        // keeps unique() from throwing when several rows match; it returns null when none match.
        queryBuilder.where(TimeClockDao.Properties.IntegrationID.eq(null)).limit(1);
        Query<TimeClock> query = queryBuilder.build();
        query.setParameter(0, integrationID);
        TimeClock timeClockTmp = query.unique();
        return timeClockTmp;
    }
}
