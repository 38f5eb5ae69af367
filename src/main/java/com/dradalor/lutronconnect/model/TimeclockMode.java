/*
 * Holds one timeclock mode as a persisted record keyed by a UUID string, with a mode number, a
 * name, a sort order and the UUID of the timeclock that owns it. When a timeclock UUID is given,
 * the owning timeclock is loaded through the project DAO session and attached as parent, but only
 * if no parent is set yet. Writes go through a greenDAO DAO bound on first use. insert looks the
 * UUID up first and either inserts this object or merges its name and mode number into the stored
 * row and updates that row. The static load reads a mode by UUID from the shared session.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.TimeclockModeDao;

public class TimeclockMode extends DradalorDomainObject implements IDradalorUUIDObject {
  private static final String TAG = "TimeclockMode";
  private String UUID;
  /**
   * Stays -1 for objects built by the no-argument or parent/name constructors until setModeNumber
   * assigns a value.
   */
  private int modeNumber = -1;
  private String name;
  private int sortOrder;
  private String timeClockUUID;

  // region Default constructor
  public TimeclockMode() {
    super(null);
  }
  // endregion

  public TimeclockMode(
      int sortOrder, String UUID, int modeNumber, String modeName, String timeclockUUID) {
    super(null, modeName);
    this.sortOrder = sortOrder;
    this.UUID = UUID;
    this.modeNumber = modeNumber;
    this.name = modeName;
    // Goes through the setter rather than the field, because super received no parent and the
    // setter then loads the owning timeclock by this UUID and attaches it as parent.
    setTimeClockUUID(timeclockUUID);
  }

  public TimeclockMode(DradalorDomainObject parent, String name) {
    super(parent, name);
    sortOrder = 0;
  }

  @Override
  public DradalorObjectType getObjectType() {
    return null;
  }

  public void setModeNumber(int modeNumber) {
    this.modeNumber = modeNumber;
  }

  public int getModeNumber() {
    return modeNumber;
  }

  @Override
  public String toString() {
    return name;
  }

  // region IDradalorUUIDObject methods
  @Override
  public String getUUID() {
    return UUID;
  }

  @Override
  public void setUUID(String UUID) {
    this.UUID = UUID;
  }
  // endregion

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  // region Abstract methods override
  @Override
  protected DradalorDomainObject getParentDomainObject(String timeClockUUID) {
    // Looks the timeclock up by primary key in the shared session's timeclock DAO and returns
    // whatever that load yields.
    return ProjectDaoHelper.getInstance().getDaoSession().getTimeClockDao().load(timeClockUUID);
  }
  // endregion

  public String getTimeClockUUID() {
    return timeClockUUID;
  }

  public void setTimeClockUUID(String timeclockUUID) {
    // A parent that is already set, such as one passed to the parent/name constructor, is kept.
    // The UUID field is stored either way, so it can name a different timeclock than the attached
    // parent.
    if (getParent() == null) {
      this.setParent(getParentDomainObject(timeclockUUID));
    }
    this.timeClockUUID = timeclockUUID;
  }

  // region Sortable interface method
  @Override
  public int getSortOrder() {
    return sortOrder;
  }

  @Override
  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }
  // endregion

  // region greenDAO session
  /** called by internal mechanisms, do not call yourself. */
  public void __setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    // A null session also clears the DAO, so the next insert or update binds again through
    // setupDaoSession.
    myDao = daoSession != null ? daoSession.getTimeclockModeDao() : null;
  }

  private transient TimeclockModeDao myDao;
  private transient DaoSession daoSession;
  // endregion

  // region setup daoSession
  private void setupDaoSession() {
    DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
    __setDaoSession(daoSession);
  }
  // endregion

  // region Persistence helper function
  public void insert() {
    // Binds the DAO lazily, so insert works on objects the DAO never loaded.
    if (myDao == null) {
      setupDaoSession();
    }
    // An existing row with the same UUID turns the insert into a merge followed by an update.
    // Calling insert twice with one UUID therefore leaves a single row.
    TimeclockMode existingTimeclockMode = myDao.load(UUID);
    if (existingTimeclockMode == null) {
      myDao.insert(this);
      AppLog.i(TAG, "Timeclock mode entry inserted " + this.UUID);
    } else {
      existingTimeclockMode.merge(this);
      existingTimeclockMode.update();
      AppLog.i(TAG, "Timeclock mode entry update " + this.UUID);
    }
  }

  private void merge(TimeclockMode timeclockMode) {
    // A null incoming name keeps the stored name. The mode number is always copied, so an incoming
    // mode that still holds -1 overwrites the stored number.
    if (timeclockMode.getName() != null) {
      this.setName(timeclockMode.getName());
    }
    this.setModeNumber(timeclockMode.getModeNumber());
  }

  private void update() {
    if (myDao == null) {
      setupDaoSession();
    }
    myDao.update(this);
  }

  public static TimeclockMode load(String UUID) {
    return ProjectDaoHelper.getInstance().getDaoSession().getTimeclockModeDao().load(UUID);
  }
  // endregion
}
