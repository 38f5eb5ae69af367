/*
 * Models a green mode: a named entry stored through greenDAO under a Project, holding an ordered
 * list of GreenModeStep children. A DaoSession attached via __setDaoSession, or fetched from
 * ProjectDaoHelper when myDao is null, drives insert, update, refresh and delete. deepInsert saves
 * the mode and then its steps in one transaction. The step list and the parent Project are loaded
 * lazily on first access and cached in fields.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.GreenModeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class GreenMode extends DradalorDomainObject implements DradalorIntegrationObject, IDradalorUUIDObject {

    private int sortOrder=0;
    private String name;
    private String UUID;
    private Long id;
    private String parentId;
    private Integer integrationId;

    /**
     * Lazily filled by getGreenModeStepList; null or empty means the next call will try to load it
     * from the database.
     */
    private List<GreenModeStep> greenModeStepList;
    /**
     * Set together with daoSession only by __setDaoSession; null means the entity is detached.
     */
    private transient GreenModeDao myDao;
    private transient DaoSession daoSession;


    public GreenMode(DradalorDomainObject parent, String name) {
        super(parent, name);
        sortOrder = 0;
        greenModeStepList = new ArrayList<>();
    }

    /**
     * The step list is left null here and is created or queried on first call to
     * getGreenModeStepList.
     */
    public GreenMode(Long id, Integer integrationId, String name, String parentId) {
        super(name);
        this.id = id;
        this.integrationId = integrationId;
        this.name = name;
        setParentId(parentId);
    }

    public GreenMode() {
        super(null);
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID)
    {
        this.UUID = UUID;
    }

    @Override
    public Integer getIntegrationId() {
        return integrationId;
    }

    @Override
    public void setIntegrationId(Integer integrationId) {
        this.integrationId = integrationId;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Goes through the getter, so the list is loaded or created before the step is appended.
     */
    public void addGreenModeStep(GreenModeStep greenModeStep) {

        getGreenModeStepList().add(greenModeStep);
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        Project parentDomainObj = null;
        // parentID is used directly as the Project key; the result is null when no such row
        // exists.
        parentDomainObj = ProjectDaoHelper.getInstance().getDaoSession()
                .getProjectDao().load(parentID);
        return parentDomainObj;
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.GreenMode;
    }

    @Override
    public DradalorDomainObject getParent()
    {
        // Resolved once from parentId and then cached, so later changes to parentId do not affect
        // the parent returned.
        if (parent == null)
            setParent(getParentDomainObject(parentId));
        return parent;
    }


    private void setupDaoSession()
    {
        ProjectDaoHelper daoHelper = ProjectDaoHelper.getInstance();
        __setDaoSession(daoHelper.getDaoSession());
    }

    public void deepInsert() throws DaoException {
        if(myDao==null)
            setupDaoSession();
        // Mode and steps are written in one transaction, so a failure in any step rolls back the
        // whole tree.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                insert();
                // Reads the field rather than the getter, so steps never loaded into memory are
                // not fetched or re-saved.
                if(greenModeStepList!=null) {
                    for (GreenModeStep greenModeStep : greenModeStepList) {
                        // Set after insert() so each step points at this mode's id.
                        greenModeStep.setParentId(getId());
                        greenModeStep.deepInsert();
                    }
                }
            }
        });
    }

    public void insert() {
        // Upsert by id: a new row is inserted from this object, otherwise the loaded copy absorbs
        // this object's values and is updated, and this instance is not written.
        GreenMode  checkInDB = myDao.load(this.id);
        if(checkInDB==null)
            myDao.insert(this);
        else {
            checkInDB.merge(this);
            checkInDB.update();
        }
    }

    public void update() {
        // Does nothing when detached, whereas refresh and delete throw.
        if (myDao != null) {
            myDao.update(this);
        }
    }

    /**
     * Name and integrationId are copied only when non-null, but parentId always is; merging a mode
     * with a null name and parentId keeps the old name and clears parentId.
     */
    public void merge(GreenMode greenMode) {
        if(greenMode.getName()!=null)
            setName(greenMode.getName());
        if(greenMode.getIntegrationId()!=null)
            setIntegrationId(greenMode.getIntegrationId());
        setParentId(greenMode.getParentId());
    }

    public void refresh() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    public void delete() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    public synchronized void resetGreenModeStepList() {
        greenModeStepList = null;
    }

    public List<GreenModeStep> getGreenModeStepList() {
        // An empty list is treated like null, so a mode with no steps re-queries on every call.
        if (GeneralHelper.isCollectionNullOrEmpty(greenModeStepList))
        {
            if(daoSession==null) {
                AppLog.i("Entity is detached from DAO context");
                greenModeStepList = new ArrayList<GreenModeStep>();
                return greenModeStepList;
            }
            List<GreenModeStep> newList = daoSession.getGreenModeStepDao()._queryGreenMode_GreenModeStepList(id);
            // Re-checked under the lock so a concurrent load that already filled the list is not
            // overwritten.
            synchronized (this) {
                if(GeneralHelper.isCollectionNullOrEmpty(greenModeStepList)) {
                    greenModeStepList = newList;
                }
            }
        }
        return greenModeStepList;
    }

    public static List<GreenMode> loadAll()
    {
        List<GreenMode> greenModeList = ProjectDaoHelper.getInstance().getDaoSession().getGreenModeDao().loadAll();
        AppLog.d("", " All GreenModes fetched from DB");
        return greenModeList;
    }

    public static GreenMode loadByIntegrationId(int integrationId)
    {
        QueryBuilder queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getGreenModeDao().queryBuilder();
        // The condition is built with a placeholder value; parameter 0 is replaced by
        // integrationId before the query runs, and limit(1) keeps unique() to at most one row.
        queryBuilder.where(GreenModeDao.Properties.IntegrationId.eq(null)).limit(1);
        Query query = queryBuilder.build();
        query.setParameter(0,integrationId);
        GreenMode insByIntID = (GreenMode) query.unique();
        return insByIntID;
    }


    /**
     * Passing null detaches the entity by clearing both daoSession and myDao.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGreenModeDao() : null;
    }
}
