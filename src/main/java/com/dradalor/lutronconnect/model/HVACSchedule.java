/*
 * Models a weekly HVAC schedule: a map of weekdays to on or off flags, a list of HVACEvent
 * children, a number, an enabled flag and a sort order. getEvents loads events from the database
 * when the list is null or empty and a DaoSession is bound, and resetEvents makes the next call
 * reload. deepInsert writes the schedule first and then each event with this schedule's UUID as
 * its parent ID. insert and update bind a session from ProjectDaoHelper when none is set, whereas
 * delete and refresh require one already bound.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronconnect.common.WeeklySchedule;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.HVACScheduleDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.DaoException;

public class HVACSchedule extends DradalorDomainObject implements WeeklySchedule, IDradalorUUIDObject {
	private static final String TAG = HVACSchedule.class.getSimpleName();
	private String UUID;
	private String name;
	private List<HVACEvent> events;
	private Map<DAYS_OF_THE_WEEK, Boolean> days;
	private int scheduleNumber;
	private boolean scheduleEnabled;
	private String parentID;
	private int sortOrder;

	private transient DaoSession daoSession;
	private transient HVACScheduleDao myDao;

	/**
	 * Leaves events and days null; days must be assigned before the day methods are used, since
	 * they iterate the map directly.
	 */
	public HVACSchedule(DradalorDomainObject parent, String scheduleName) {
		super(parent, scheduleName);
	}

	/**
	 * Starts with an empty event list and all seven days off. enable is matched case-sensitively:
	 * "TRUE" and "FALSE" set the flag, any other string such as "true" leaves it false, and null
	 * throws NullPointerException.
	 */
	public HVACSchedule(DradalorDomainObject parent, String scheduleName, int scheduleNum, String enable) {
		super(parent, scheduleName);
		this.events = new ArrayList<>();
		days = new HashMap<>();
		days.put(DAYS_OF_THE_WEEK.Monday, false);
		days.put(DAYS_OF_THE_WEEK.Tuesday, false);
		days.put(DAYS_OF_THE_WEEK.Wednesday, false);
		days.put(DAYS_OF_THE_WEEK.Thursday, false);
		days.put(DAYS_OF_THE_WEEK.Friday, false);
		days.put(DAYS_OF_THE_WEEK.Saturday, false);
		days.put(DAYS_OF_THE_WEEK.Sunday, false);
		this.scheduleNumber = scheduleNum;
		if(enable.equals("TRUE"))
			this.scheduleEnabled = true;
		else if(enable.equals("FALSE"))
			this.scheduleEnabled = false;
		this.sortOrder = 0;
	}

	/**
	 * Events are copied through HVACEvent's copy constructor and day entries go into a new map, so
	 * changing the copy leaves the source untouched; UUID is kept, parent ID is not, and reading
	 * the source's events may trigger its lazy load.
	 */
	public HVACSchedule(HVACSchedule exsist) {
		super(exsist.parent, exsist.getName());
		this.name = exsist.getName();
		events = new ArrayList<>();
		for (HVACEvent event : exsist.getEvents()) {
			events.add(new HVACEvent(event));
		}
		days = new HashMap<>();
		days.putAll(exsist.days);
		scheduleNumber = exsist.scheduleNumber;
		scheduleEnabled = exsist.scheduleEnabled;
		this.UUID = exsist.UUID;
		this.sortOrder = exsist.sortOrder;
	}

	public HVACSchedule() {
		super(null);
		this.sortOrder = 0;
	}

	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.HVACSchedule;
	}

	/**
	 * The days map is adopted by reference, so later addDay and removeDay calls also change the
	 * caller's map.
	 */
	public HVACSchedule(Map<DAYS_OF_THE_WEEK, Boolean> days, int scheduleNumber, boolean scheduleEnabled, String UUID, String parentUUID, String name, int sortOrder) {
		super(name);
		this.days = days;
		this.scheduleNumber = scheduleNumber;
		this.scheduleEnabled = scheduleEnabled;
		this.UUID = UUID;
		this.setParentID(parentUUID);
		this.sortOrder = sortOrder;
	}



	public void loadAllChildObjects() {
		// Only the side effect matters: getEvents stores the loaded list in the field.
		this.getEvents();
	}

	/**
	 * Returns the names of days flagged true in the map's iteration order, not weekday order; a
	 * key mapped to null would fail on unboxing.
	 */
	public List<String> getScheduledDays() {
		List<String> scheduledDays = new ArrayList<>();
		for (DAYS_OF_THE_WEEK day : days.keySet()) {
			if (days.get(day)) {
				scheduledDays.add(day.toString());
			}
		}
		return scheduledDays;
	}

	public Map<DAYS_OF_THE_WEEK, Boolean> getDays() {
		return days;
	}

	@Override
	public boolean[] getSelectedDays() {
		// Index i holds the flag of the day whose ordinal is i; days absent from the map stay
		// false.
		boolean[] scheduledDays = new boolean[7];
		for (DAYS_OF_THE_WEEK day : days.keySet()) {
			scheduledDays[day.ordinal()] = days.get(day);
		}
		return scheduledDays;
	}

	/**
	 * Only days already present as keys change: each becomes true exactly when its name is in
	 * newdays, so ["Monday", "Friday"] turns those on and every other key off, and unknown names
	 * are ignored.
	 */
	public void setDays(List<String> newdays) {
		for (DAYS_OF_THE_WEEK day : days.keySet()) {
			days.put(day, newdays.contains(day.toString()));
		}
	}

	@Override
	public void removeDay(DAYS_OF_THE_WEEK day) {
		days.put(day, false);
	}

	@Override
	public void addDay(DAYS_OF_THE_WEEK day) {
		days.put(day, true);
	}

	public void addEvent(HVACEvent hvacEvent) {
		// Going through getEvents loads stored events first; adding to an empty field directly
		// would make it non-empty and stop the stored events from ever being loaded.
		getEvents().add(hvacEvent);
	}

	public void setScheduleNumber(int mScheduleNumber) {
		scheduleNumber = mScheduleNumber;
	}

	public int getScheduleNumber() {
		return scheduleNumber;
	}

	public void setScheduleEnabled(boolean mScheduleEnabled) {
		scheduleEnabled = mScheduleEnabled;
	}

	public boolean isScheduleEnabled() {
		return scheduleEnabled;
	}

	/**
	 * Null when the parent is absent or is not an HVAC.
	 */
	public HVAC getHVAC() {
		if (getParent() instanceof HVAC) {
			return ((HVAC) getParent());
		} else {
			return null;
		}
	}

	@Override
	public String getUUID() {
		return UUID;
	}

	@Override
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	// Checks that this schedule has the exact same days as the ones given
	public boolean compareDays(List<String> daysToCompare) {
		// Set comparison ignores order and duplicates: ["Friday", "Monday", "Monday"] matches a
		// schedule with only Monday and Friday on.
		Set<String> comparisonSet = new HashSet<>(daysToCompare);
		Set<String> daysSet = new HashSet<>(getScheduledDays());
		return daysSet.equals(comparisonSet);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o == null || !(o instanceof HVACSchedule)) {
			return false;
		}
		HVACSchedule schedule = (HVACSchedule) o;

		// compare each of this schedule's events with the other's event of the same number
		DradalorSparseArray<HVACEvent> thisEvents = new DradalorSparseArray<>();
		DradalorSparseArray<HVACEvent> thatEvents = new DradalorSparseArray<>();
		// Reading getEvents on either schedule may query the database.
		for (HVACEvent one : this.getEvents()) {
			thisEvents.put(one.getEventNumber(), one);
		}
		for (HVACEvent that : schedule.getEvents()) {
			thatEvents.put(that.getEventNumber(), that);
		}

		// Both directions are checked so an event number present on one side only fails, since
		// HVACEvent.equals returns false for null; schedule name, number, UUID and enabled flag
		// are not compared.
		boolean eventsEqual = true;
		for (Integer id : thisEvents.keySet()) {
			if (!thisEvents.get(id).equals(thatEvents.get(id))) {
				eventsEqual = false;
			}
		}
		for (Integer id : thatEvents.keySet()) {
			if (!thatEvents.get(id).equals(thisEvents.get(id))) {
				eventsEqual = false;
			}
		}

		return compareDays(schedule.getScheduledDays()) && eventsEqual;

	}

	@Override
	public int hashCode() {
		// Combines the scheduled day names, in map iteration order, with the event list; getEvents
		// may load events from the database.
		int result = getScheduledDays() != null ? getScheduledDays().hashCode() : 0;
		result = 31 * result + (getEvents() != null ? getEvents().hashCode() : 0);
		return result;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void insert() {
		if (myDao == null) {
			final DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
			__setDaoSession(daoSession);
		}

		// Same upsert as HVACEvent.insert; events are not written here, only the schedule row.
		HVACSchedule hvacSchedule = myDao.load(UUID);
		if (hvacSchedule == null) {
			this.myDao.insert(this);
			AppLog.i(TAG, "HVAC Schedule Entry inserted " + UUID);
		} else {
			hvacSchedule.merge(this);
			hvacSchedule.update();
			AppLog.i(TAG, "HVAC Schedule Entry updated " + UUID);
		}
	}

	/**
	 * deep insert the schedule and its children to the database
	 *
	 */
	public void deepInsert()
		throws DaoException {

		// The schedule row is written before its events so an event without an attached parent can
		// find it by UUID in setParentID. The events field is read directly, so events not yet
		// loaded are left alone.
		insert();
		if (events != null) {
			for (HVACEvent event : events) {
				event.setParentID(getUUID());
				event.insert();
			}
		}
	}

	/**
	 * updates this object from the given newObject
	 *
	 */
	private void merge(DradalorDomainObject newObject) {
		// Only name when non-null, days, schedule number and enabled flag are copied; events, sort
		// order and parent ID stay as stored, and the days map is shared by reference through the
		// Map overload of setDays.
		if (newObject instanceof HVACSchedule) {
			HVACSchedule newSchedule = (HVACSchedule) newObject;
			if (newSchedule.getName() != null) {
				setName(newSchedule.getName());
			}
			if (newSchedule.getDays() != null) {
				setDays(newSchedule.getDays());
			}
			setScheduleNumber(newSchedule.getScheduleNumber());
			setScheduleEnabled(newSchedule.getScheduleEnabled());
		}

	}

	public void setDays(Map<DAYS_OF_THE_WEEK, Boolean> days) {
		this.days = days;
	}

	public boolean getScheduleEnabled() {
		return scheduleEnabled;
	}

	public synchronized void resetEvents() {
		// Null makes the next getEvents reload; it is synchronized on this like the assignment
		// block in getEvents.
		events = null;
	}

	public void delete() {
		if (myDao == null) {
			// Unlike insert and update, delete and refresh never bind a session themselves.
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	public void update() {
		if (myDao == null) {
			final DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
			__setDaoSession(daoSession);
		}
		myDao.update(this);
	}

	public List<HVACEvent> getEvents() {
		// An empty list counts as not loaded, so a bound schedule with no stored events queries
		// again on every call.
		if (GeneralHelper.isCollectionNullOrEmpty(events)) {
			if (daoSession == null) {
				// if this object was not read from the DB,
				// just use an empty list
				AppLog.d(TAG, "Entity is detached from DAO context");
				events = new ArrayList<>();
			} else {
				List<HVACEvent> queryResult = daoSession.getHVACEventDao().
					_queryHVACSchedule_Events(UUID);
				// The query runs outside the lock; the check is repeated inside it so a list
				// another thread filled meanwhile is kept.
				synchronized (this) {
					if (GeneralHelper.isCollectionNullOrEmpty(events)) {
						events = queryResult;
					}
				}
			}
		}
		return events;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		// The parent HVAC is loaded only when none is attached; the ID is always stored.
		if (getParent() == null) {
			setParent(getParentDomainObject(parentID));
		}
		this.parentID = parentID;
	}

	@Override
	protected DradalorDomainObject getParentDomainObject(String parentID) {
		return ProjectDaoHelper.getInstance().getDaoSession().getHVACDao().load(parentID);
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int order) {
		sortOrder = order;
	}

	public void __setDaoSession(DaoSession daoSession) {
		// Sets both the session getEvents queries through and the schedule DAO; null clears both,
		// so getEvents stops loading and delete throws.
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getHVACScheduleDao() : null;
	}
}
