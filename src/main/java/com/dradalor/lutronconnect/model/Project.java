/*
 * Holds a greenDAO-backed project: export date, time and app version, name, sort order, a UUID
 * key, a dealer-info link and cached lists of areas, green modes, time clocks and HVACs. Each list
 * getter fills an empty cache by querying the attached DaoSession with this UUID, or falls back to
 * an empty list when detached, so __setDaoSession must run before stored children can be seen.
 * load reads the first stored project, and deepLoad goes on to load the children of leaf areas and
 * of time clocks. deepInsert writes dealer info first, then the project row (insert or merge by
 * UUID), then all children in one transaction with this UUID as their parent id.
 */
package com.dradalor.lutronconnect.model;

import android.database.SQLException;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.ProjectDao;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.greendao.DaoException;

public class Project extends DradalorDomainObject implements IDradalorUUIDObject {


    /**
     class which represents a project on LC.
     */

    private static final String TAG = "Project";

    private String exportDate;
    private String exportTime;
    private String appVersion;
    private String name;
    private int sortOrder;
    private String UUID;

    //lists
    private List<Area> areas;
    private List<GreenMode> greenModeList;
    private List<TimeClock> timeClocks;
    private List<HVAC> hvacs;
    /**
     * Subset of hvacs whose schedule is visible and that have at least one schedule.
     * getSchedulableHVACs rebuilds it when empty, and it is never written to the database.
     */
    private DradalorDOList<HVAC> mSchedulableHVACs;

    private DealerInfo dealerInfo;
    /**
     * Foreign key to the dealer info row. setDealerInfo keeps it in step with dealerInfo, and
     * deepInsert sets it from the dealer info id after inserting it.
     */
    private Long dealerInfoId;
    private boolean hasKetraProject;

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.Project;
    }


    /**
     * Only this constructor creates empty list caches and empty export strings. The full
     * constructor below leaves the lists null, so their getters query on first access.
     */
    public Project() {
        super(null);
        initProject();
    }

    public Project(String exportDate, String exportTime, String appVersion,
                   String name, int sortOrder, String UUID, Long dealerInfoId,
                   boolean hasKetraProject) {
        super(name);
        this.exportDate = exportDate;
        this.exportTime = exportTime;
        this.appVersion = appVersion;
        this.sortOrder = sortOrder;
        this.UUID = UUID;
        this.dealerInfoId = dealerInfoId;
        this.hasKetraProject = hasKetraProject;
    }

    public String getExportDate() {
        return exportDate;
    }

    public void setExportDate(String exportDate) {
        this.exportDate = exportDate;
    }

    public String getExportTime() {
        return exportTime;
    }

    public void setExportTime(String exportTime) {
        this.exportTime = exportTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        // When the default processor system has no name yet, it takes this project name and is
        // saved through updateSystemName. If the system is not loaded, the error is logged and
        // only the project field changes. merge calls this too, so a merge can also rename the
        // system.
        try {
            ProcessorSystem ps = SystemManager.getInstance().getDefaultSystem();
            if (StringUtils.isEmpty(ps.getName())) {
                ps.setName(name);
                SystemManager.getInstance().updateSystemName(ps);
            }
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "setName - System not loaded", e);
        }
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        // No parent is resolved for a project; this always returns null.
        return null;
    }

    @Override
    public String getUUID() {
        return UUID;
    }

    @Override
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    private void initProject() {
        AppLog.d("Project init");
        areas = new ArrayList<>();
        greenModeList = new ArrayList<>();
        timeClocks = new ArrayList<>();
        hvacs = new ArrayList<>();
        mSchedulableHVACs = new DradalorDOList<>();
        dealerInfo = null;
        exportDate = "";
        exportTime = "";
        appVersion = "";
    }

    public String getExportDateAndTime() {
        // Joins the two parts with a comma, so "A" and "B" give "A,B", and a project from the
        // no-arg constructor gives ",".
        return getExportDate() + "," + getExportTime();
    }

    /**
     * The first area is the root. An empty or null list, for example on a detached project with no
     * areas added, is reported as SystemNotLoadedException.
     */
    public Area getRootArea() throws SystemNotLoadedException {
        List<Area> areas = getAreas();
        if (GeneralHelper.isCollectionNullOrEmpty(areas))
            throw new SystemNotLoadedException();

        return areas.get(0);
    }

    public boolean isLoaded() {
        // Uses the same test as getRootArea, so this is true exactly when getRootArea would not
        // throw. getAreas may run a database query here.
        return !GeneralHelper.isCollectionNullOrEmpty(getAreas());
    }

    public void addArea(Area mArea) {
        AppLog.d("Project addArea");
        // Keeps at most one area: with two cached areas, both are cleared and only mArea is left.
        // The list may be the one returned by the area query, and it is changed in place.
        if (getAreas().size() == 0)
            getAreas().add(mArea);
        else {
            getAreas().clear();
            getAreas().add(mArea);
        }
    }

    public void addGreenMode(GreenMode greenMode) {
        //Adds green mode to Project
        getGreenModeList().add(greenMode);
    }

    public boolean hasTimeClocks() {
        return !GeneralHelper.isCollectionNullOrEmpty(getTimeClocks());
    }

    public boolean hasSchedulableHVACs() {
        return !GeneralHelper.isCollectionNullOrEmpty(getSchedulableHVACs());
    }

    /**
     * Adds up the event counts of all time clocks, so clocks with 3 and 0 events give 3.
     * getTimeClocks may query the database first.
     */
    public int getNumberOfTimeClockEvents() {
        int numTimeClockEvents = 0;
        List<TimeClock> mTimeClocks = getTimeClocks();
        if (mTimeClocks != null) {
            for (TimeClock timeClock : mTimeClocks) {
                numTimeClockEvents = numTimeClockEvents + timeClock.getAllTimeClockEvents().size();
            }
        }

        return numTimeClockEvents;
    }

    public List<TimeClock> getTimeClocks() {
        // An empty cache counts as not loaded. A project with no stored time clocks therefore
        // queries again on every call.
        if (GeneralHelper.isCollectionNullOrEmpty(timeClocks)) {
            AppLog.d(TAG, "Fetching time clocks from DB as current cache empty");
            if (daoSession == null) {
                timeClocks = new ArrayList<>();
            } else {
                // The query runs outside the lock, so two threads can both query. The second check
                // inside the lock keeps whichever list was stored first.
                List<TimeClock> queryList = daoSession.getTimeClockDao()._queryProject_TimeClocks(UUID);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(timeClocks)) {
                        // Unlike getAreas, the result is copied into a DradalorDOList sized to the
                        // query result.
                        timeClocks = new DradalorDOList<TimeClock>(queryList.size());
                        timeClocks.addAll(queryList);
                    }
                }
                AppLog.d(TAG, "Fetching time clocks from DB complete. Size " + queryList.size());
            }
        }
        return timeClocks;
    }

    public void addTimeclock(TimeClock timeclock) {
        // Only the in-memory cache changes; nothing here writes the time clock to the database.
        List<TimeClock> mTimeclocks = getTimeClocks();
        if (mTimeclocks != null) {
            mTimeclocks.add(timeclock);
        }
    }

    public DradalorDOList<HVAC> getSchedulableHVACs() {
        //sets project's schedulablehvacs
        AppLog.d("Project getSchedulableHVACs");
        // Rebuilt from getHvacs whenever it is empty. Three HVACs, one with its schedule hidden
        // and one with zero schedules, give one entry. If none qualify, the filter runs again on
        // the next call.
        if (GeneralHelper.isCollectionNullOrEmpty(mSchedulableHVACs)) {
            mSchedulableHVACs = new DradalorDOList<>();
            List<HVAC> hvacs = getHvacs();
            for (HVAC hvac : hvacs) {
                if (hvac.isScheduleVisible() && hvac.getSchedules().size() > 0) {
                    mSchedulableHVACs.add(hvac);
                }
            }
        }
        return mSchedulableHVACs;
    }

    public void addHVAC(HVAC hvac) {
        AppLog.d("Project addHVAC");
        getHvacs().add(hvac);
        // If the schedulable cache was empty, getSchedulableHVACs rebuilds it from hvacs, which
        // already holds the new HVAC. The contains check then stops it from being added twice.
        if (hvac.isScheduleVisible() && hvac.getSchedules().size() > 0 && !getSchedulableHVACs().contains(hvac)) {
            getSchedulableHVACs().add(hvac);
        }
    }

    public void removeHVAC(HVAC hvac) {
        AppLog.d("Project removeHVAC");
        // Removes the HVAC from both caches and from the root area. With no root area, the error
        // is logged and the cache removals stay; nothing here deletes a database row.
        getHvacs().remove(hvac);
        getSchedulableHVACs().remove(hvac);
        try {
            getRootArea().removeHVAC(hvac);
        } catch (SystemNotLoadedException e) {
            AppLog.e(new Exception("System was not loaded when removeHVAC was called for hvac " + hvac.getName()));
        }
    }

    public static Project load() throws DaoException {
        Project project = null;
        ProjectDao projectDao = ProjectDaoHelper.getInstance().getDaoSession().getProjectDao();

        try {
            // Takes the first stored project. The result is null when none is stored or when an
            // SQLException is caught, which is logged only at debug level. A DaoException is not
            // caught.
            List<Project> projectList = projectDao.loadAll();
            if (!GeneralHelper.isCollectionNullOrEmpty(projectList)) {
                project = projectList.get(0);
            }
            AppLog.d(TAG, " Project fetched from DB");
        } catch (SQLException ue) {
            AppLog.d(TAG, ue.getMessage());
        }
        return project;
    }

    /**
     * Every area subtree is loaded down to its leaves, then every time clock's children. load()
     * can return null, and then null is returned here as well.
     */
    public static Project deepLoad() throws DaoException {
        Project project = load();
        if (project == null) {
            return null;
        }

        // Only leaf areas load their child objects; areas above them are only walked through for
        // their sub-areas.
        loadAreas(project.getAreas());

        List<TimeClock> timeClocks = project.getTimeClocks();
        for (TimeClock timeClock : timeClocks) {
            timeClock.loadAllChildObjects();
        }

        return project;
    }

    /**
     * Recurses through getAreas of each non-leaf area, which may query the database at each level.
     */
    private static void loadAreas(List<Area> areas) {
        for (Area area : areas) {
            if (area.isLeaf()) {
                area.loadAllChildObjects();
            } else {
                loadAreas(area.getAreas());
            }
        }
    }

    /**
     * <p>
     * Inserts this project, or merges it into the stored project with the same UUID.
     * </p>
     *
     * @throws DaoException
     */
    public void insert() throws DaoException {
        // Attaches the shared session when detached. That also sets daoSession, which deepInsert's
        // transaction below depends on.
        if (myDao == null) {
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        Project projectResult = myDao.load(this.UUID);
        // With no stored row for this UUID the project is inserted. Otherwise the stored copy
        // takes this object's non-null fields and is updated, and this instance's lists are not
        // written.
        if (projectResult == null) {
            myDao.insert(this);
        } else {
            //trying to merge with the one which is already present
            projectResult.merge(this);
            projectResult.update();
        }
    }


    /**
     * <p>
     * this method will insert all its child entities
     * Use this method for first time entry of Project
     * </p>
     */
    public void deepInsert() throws DaoException {
        // Dealer info is inserted first so its id exists to fill dealerInfoId before the project
        // row is written.
        if (dealerInfo != null) {
            //first insert dealer info and then whole project
            dealerInfo.insert();
            setDealerInfoId(dealerInfo.getId());
        }
        insert();

        // Child rows are written in one transaction, but the project and dealer info rows above
        // are written before it, outside it. The loops read the fields directly, so only children
        // already in memory are inserted and no query is started.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                if (!GeneralHelper.isCollectionNullOrEmpty(areas)) {
                    for (Area area : areas) {
                        area.setParentID(Project.this.getUUID());
                        // Areas are the only children here that also get a parent type. HVACs,
                        // time clocks and green modes only get this UUID as parent id.
                        area.setParentType(DradalorObjectType.Project);
                        area.deepInsert();
                    }
                }


                if (!GeneralHelper.isCollectionNullOrEmpty(hvacs)) {
                    for (HVAC hvac : hvacs) {
                        hvac.setParentID(Project.this.getUUID());
                        hvac.deepInsert();
                    }

                }
                if (!GeneralHelper.isCollectionNullOrEmpty(timeClocks)) {
                    for (TimeClock timeClock : timeClocks) {
                        timeClock.setParentId(Project.this.getUUID());
                        timeClock.deepInsert();
                    }
                }

                if (greenModeList != null) {
                    for (GreenMode greenMode : greenModeList) {
                        greenMode.setParentId(Project.this.getUUID());
                        greenMode.deepInsert();
                    }
                }
            }
        });
    }

    public void update() {
        // A detached project is skipped without error, while delete and refresh throw.
        if (myDao != null) {
            myDao.update(this);
        }

    }

    /**
     * <p>
     * Update all non null properties of Project from the given Project entity
     * </p>
     *
     * @param project
     */
    public void merge(final Project project) {
        // Only non-null values are copied, so an empty string still overwrites. Sort order,
        // dealerInfoId and the Ketra flag are never merged.
        if (project.getExportDate() != null) {
            setExportDate(project.getExportDate());
        }

        if (project.getExportTime() != null) {
            setExportTime(project.getExportTime());
        }

        if (project.getAppVersion() != null) {
            setAppVersion(project.getAppVersion());
        }

        // setName may also name the default processor system.
        if (project.getName() != null) {
            setName(project.getName());
        }

        if (project.getUUID() != null) {
            setUUID(project.getUUID());
        }

    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Convenient method to delete this object from DB. Entity must be attached to an entity context.
     *
     * @throws DaoException
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient method to refresh this. Entity must be attached to an entity context.
     *
     * @throws DaoException
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    /**
     * To-many Relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Area> getAreas() {
        // Unlike the time clock and HVAC getters, the query result list itself is stored. A
        // project with no stored areas queries again on every call.
        if (GeneralHelper.isCollectionNullOrEmpty(areas)) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                areas = new ArrayList<Area>();
            } else {
                List<Area> queryList = daoSession.getAreaDao()._queryProject_Areas(UUID);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(areas)) {
                        areas = queryList;
                    }
                }
            }
        }
        return areas;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetAreas() {
        //Sets areas to null
        areas = null;
    }

    /**
     * After this the next getTimeClocks call queries the database again, or gives an empty list if
     * detached.
     */
    public synchronized void resetTimeClocks() {
        //Sets timeClocks to null
        timeClocks = null;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetHvacs() {
        //Sets hvacs to null
        hvacs = null;
    }

    /**
     * To-many Relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<GreenMode> getGreenModeList() {
        if (GeneralHelper.isCollectionNullOrEmpty(greenModeList)) {
            if (daoSession == null) {
                AppLog.i("Entity is detached from DAO context");
                greenModeList = new ArrayList<>();
            } else {
                List<GreenMode> queryList = daoSession.getGreenModeDao()._queryProject_GreenModeList(UUID);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(greenModeList)) {
                        greenModeList = queryList;
                    }
                }
            }
        }


        return greenModeList;
    }

    /**
     * To-many Relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<HVAC> getHvacs() {
        if (GeneralHelper.isCollectionNullOrEmpty(hvacs)) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                hvacs = new ArrayList<HVAC>();
            } else {
                List<HVAC> queryList = daoSession.getHVACDao()._queryProject_Hvacs(UUID);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(hvacs)) {
                        // Copied into a DradalorDOList, as with time clocks.
                        hvacs = new DradalorDOList<HVAC>(queryList.size());
                        hvacs.addAll(queryList);
                    }
                }
            }
        }

        return hvacs;
    }


    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenModeList() {
        //Sets greenModeList to null
        greenModeList = null;
    }


    /**
     * To-one relationship, resolved on first access.
     */
    public void setDealerInfo(DealerInfo dealerInfo) {
        synchronized (this) {
            this.dealerInfo = dealerInfo;
            // The id and the resolved key are set together, so getDealerInfo returns this object
            // without a load. Passing null clears both.
            Long __key = dealerInfo == null ? null : dealerInfo.getId();
            dealerInfoId = __key;
            dealerInfo__resolvedKey = __key;
        }

    }

    /**
     * To-one relationship, resolved on first access.
     */
    public DealerInfo getDealerInfo() {
        Long __key = dealerInfoId;
        // Loads again whenever dealerInfoId differs from the last resolved key. For example, after
        // setDealerInfoId(5) with key 3 resolved, the row with id 5 is loaded. A detached project
        // returns null in that case.
        if (dealerInfo__resolvedKey == null || !dealerInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                return null;
            }
            DealerInfo dealerInfoNew = daoSession.getDealerInfoDao().load(__key);
            synchronized (this) {
                dealerInfo = dealerInfoNew;
                dealerInfo__resolvedKey = __key;
            }
        }
        return dealerInfo;
    }

    public Long getDealerInfoId() {
        return dealerInfoId;
    }

    public void setDealerInfoId(Long dealerInfoId) {
        this.dealerInfoId = dealerInfoId;
    }

    /** Used for active entity operations. */
    private transient ProjectDao myDao;
    private transient DaoSession daoSession;
    /**
     * Id that dealerInfo was last resolved for; it is compared with dealerInfoId to decide whether
     * to load.
     */
    private transient Long dealerInfo__resolvedKey;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches both the session and the DAO, and insert will later reattach the
        // shared session.
        myDao = daoSession != null ? daoSession.getProjectDao() : null;
    }

    public boolean hasKetraProject() {
        return hasKetraProject;
    }

    public boolean getHasKetraProject() {
        return hasKetraProject;
    }

    public void setHasKetraProject(boolean hasKetraProject) {
        this.hasKetraProject = hasKetraProject;
    }
}
