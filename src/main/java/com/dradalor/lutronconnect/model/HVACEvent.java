/*
 * Models one timed event of an HVAC schedule: heat and cool setpoints, an event time string, an
 * enabled flag stored as 1 or 0, a number and a sort order. The persistence methods bind a
 * DaoSession from ProjectDaoHelper the first time they need one, so callers need not bind it
 * first. insert is an upsert keyed by UUID that copies this object's values onto the stored row
 * through merge. Setting a parent ID also loads the owning HVACSchedule, but only when no parent
 * object is attached yet.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.HVACEventDao;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;

import org.greenrobot.greendao.DaoException;

public class HVACEvent extends DradalorDomainObject implements IDradalorUUIDObject {
	private static final String TAG = HVACEvent.class.getSimpleName();
	private String UUID;
	private String name;
	private int eventNumber;
	private String eventTime;
	private double heatSetpoint;
	private double coolSetpoint;
	private int eventEnabled;
	private String parentID;
	private int sortOrder;

	/**
	 * Values held in eventEnabled; isEventEnabled treats only 1 as enabled, so an integer such as
	 * 2 given to setEventEnabled reads as disabled while getEventEnabled still returns 2.
	 */
	public static final transient int ENABLE = 1;
	public static final transient int DISABLE = 0;

	private transient DaoSession daoSession;
	private transient HVACEventDao myDao;


    public HVACEvent(DradalorDomainObject parent, String eventName) {
        super(parent, eventName);
		sortOrder = 0;
    }

	/**
	 * Copies setpoints, number, time and sort order and normalises the enabled flag to ENABLE or
	 * DISABLE; UUID and parent ID are not copied, so the copy carries neither until they are
	 * assigned.
	 */
	public HVACEvent(HVACEvent event) {
		super(event.parent, event.getName());
		this.heatSetpoint = event.getHeatSetpoint();
		this.coolSetpoint = event.getCoolSetpoint();
		this.eventEnabled = event.isEventEnabled() ? ENABLE : DISABLE;
		this.eventNumber = event.getEventNumber();
		this.eventTime = event.getEventTime();
		this.sortOrder = event.sortOrder;
	}

	public HVACEvent() {
        super(null);
		sortOrder = 0;
    }

	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.HVACEvent;
	}

    /**
     * Sets every field from its arguments, with setParentID last, so the parent schedule is looked
     * up by ID after the other values are in place.
     */
    public HVACEvent(double heatSetpoint, double coolSetpoint, int eventNum, int eventEnabled, String timeString, String parentID, String UUID, String name, int sortOrder) {
		super(name);
		this.heatSetpoint = heatSetpoint;
		this.coolSetpoint = coolSetpoint;
		this.eventNumber = eventNum;
		this.eventEnabled = eventEnabled;
		this.eventTime = timeString;
		this.UUID = UUID;
		this.sortOrder = sortOrder;
		this.setParentID(parentID);
	}


	public void setHeatSetpoint(double mHeatSetpoint) {
		heatSetpoint = mHeatSetpoint;
	}

	public double getHeatSetpoint() {
		return heatSetpoint;
	}

	public void setCoolSetpoint(double mCoolSetpoint) {
		coolSetpoint = mCoolSetpoint;
	}

	public double getCoolSetpoint() {
		return coolSetpoint;
	}

	public void setEventEnabled(int mEventEnabled) {
		eventEnabled = mEventEnabled;
	}

	public void disableEvent() {
		eventEnabled = DISABLE;
	}

	public void enableEvent() {
		eventEnabled = ENABLE;
	}

	public boolean isEventEnabled() {
		return eventEnabled == ENABLE;
	}

	public int getEventEnabled() {
		return eventEnabled;
	}

	public void setEventTime(String mEventTime) {
		eventTime = mEventTime;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventNumber(int mEventNumber) {
		eventNumber = mEventNumber;
	}

	public int getEventNumber() {
		return eventNumber;
	}

	@Override
	public String getUUID() {
		return UUID;
	}

	@Override
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	/**
	 * Two events match when heat setpoint, cool setpoint, event time and enabled value agree;
	 * name, number, UUID, parent and sort order are ignored, so two differently numbered events
	 * with the same settings are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o == null || !(o instanceof HVACEvent)) {
			return false;
		}
		HVACEvent event = (HVACEvent) o;

		// Double.compare is used instead of == so that two NaN setpoints count as equal and 0.0
		// differs from -0.0.
		return Double.compare(getHeatSetpoint(), event.getHeatSetpoint()) == 0
				&& Double.compare(getCoolSetpoint(), event.getCoolSetpoint()) == 0
				&& getEventTime().equals(event.getEventTime())
				&& getEventEnabled() == event.getEventEnabled();
	}

	/**
	 * Uses the same four fields as equals, so equal events hash alike; each double is folded by
	 * XORing the high and low halves of its bits, for example 20.0 has bits 0x4034000000000000,
	 * giving 0x40340000.
	 */
	@Override
	public int hashCode() {
		long temp;
		temp = Double.doubleToLongBits(getHeatSetpoint());
		int result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getCoolSetpoint());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + getEventEnabled();
		// A null event time contributes 0.
		result = 31 * result + (getEventTime() != null ? getEventTime().hashCode() : 0);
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

	/**
	 * Insert the hvacEvent in the database table
	 */
	public void insert() {
		if (myDao == null) {
			final DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
			__setDaoSession(daoSession);
		}

		// With no stored row for this UUID, this object is inserted; otherwise the loaded instance
		// takes this object's values through merge and that loaded instance is the one written by
		// update.
		HVACEvent hvacEvent = myDao.load(UUID);
		if (hvacEvent == null) {
			myDao.insert(this);
			AppLog.i(TAG, "HVAC Event Entry inserted " + UUID);
		} else {
			hvacEvent.merge(this);
			hvacEvent.update();
			AppLog.i(TAG, "HVAC Event Entry updated " + UUID);
		}
	}

	/**
	 * Passing null detaches the object; the next persistence call then binds again from
	 * ProjectDaoHelper.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getHVACEventDao() : null;
	}

	/**
	 * updates this object from the given newObject
	 *
	 * @param newObject
	 */
	private void merge(HVACEvent newObject) {
		// A null name or parent ID keeps the stored value; every other field, including a null
		// event time, overwrites the stored value.
		if (newObject.getName() != null) {
			setName(newObject.getName());
		}
		this.setCoolSetpoint(newObject.getCoolSetpoint());
		this.setHeatSetpoint(newObject.getHeatSetpoint());
		this.setEventEnabled(newObject.getEventEnabled());
		this.setEventNumber(newObject.getEventNumber());
		this.setEventTime(newObject.getEventTime());
		this.setSortOrder(newObject.getSortOrder());
		if (newObject.getParentID() != null) {
			this.setParentID(newObject.getParentID());
		}
	}

	/**
	 * Deletes a HVAC Event
	 *
	 * @throws SystemNotLoadedException
	 */
	public void delete() throws SystemNotLoadedException {
		if (myDao == null) {
			final DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
			__setDaoSession(daoSession);
		}
		// Same lazy binding as insert, but a failure to obtain a session is not caught here.
		myDao.delete(this);
	}

	/**
	 * Refresh the data of a HVAC Event
	 *
	 * @throws SystemNotLoadedException
	 */
	public void refresh() throws SystemNotLoadedException {
		if (myDao == null) {
			final DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
			__setDaoSession(daoSession);
		}
		myDao.refresh(this);
	}

	/**
	 * Update data of a HVAC Event
	 */
	public void update() {
		if (myDao == null) {
			final ProjectDaoHelper projectDaoHelper = ProjectDaoHelper.getInstance();
			try {
				final DaoSession daoSession = projectDaoHelper.getDaoSession();
				__setDaoSession(daoSession);
			} catch (DaoException e) {
				// A DaoException while fetching the session is logged, not propagated.
				AppLog.e(e);
			}
		}
		myDao.update(this);
	}

	public String getParentID() {
		return parentID;
	}

	/**
	 * The parent object is looked up only while none is attached, so a parent already set is kept
	 * even if the ID changes; the ID field is always overwritten.
	 */
	public void setParentID(String parentID) {
		if (getParent() == null) {
			setParent(getParentDomainObject(parentID));
		}
		this.parentID = parentID;
	}

	@Override
	protected DradalorDomainObject getParentDomainObject(String parentID) {
		return ProjectDaoHelper.getInstance().getDaoSession().getHVACScheduleDao().load(parentID);
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
