/*
 * Models one step of a green mode, stored through greenDAO with a numeric parentId pointing at its
 * GreenMode and owning a list of Preset children. Persistence mirrors GreenMode: a DaoSession set
 * via __setDaoSession, or taken from ProjectDaoHelper, backs insert, update, refresh and delete.
 * deepInsert upserts the step and then saves its presets in one transaction, tagging each with
 * this step's id and the GreenModeStep object type. Presets are loaded lazily through
 * Preset.loadAll and cached.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.GreenModeStepDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;

public class GreenModeStep extends DradalorDomainObject implements IDradalorUUIDObject{
    private String stepNumber=null;
    private int sortOrder=0;
    private String name;
    private String UUID;
    /**
     * Primary key used by insert for the existence check and passed to presets as their parentId.
     */
    private Long greenModeStepId;
    /**
     * Lazily filled by getPresets; null or empty triggers a database load when attached.
     */
    private List<Preset> presets;
    private Long parentId;

    private transient GreenModeStepDao myDao;
    private transient DaoSession daoSession;

    /**
     * Leaves every field at its default, including a null parentId and greenModeStepId.
     */
    public GreenModeStep()
    {
        super(null);
    }

    public GreenModeStep(DradalorDomainObject parent, String name) {
        super(parent, name);
        sortOrder = 0;
        this.name = name;
    }


    public GreenModeStep(String stepNumber, String UUID, Long greenModeStepId, String name, int sortOrder, Long parentId) {
        super(name);
        this.stepNumber = stepNumber;
        this.UUID = UUID;
        this.greenModeStepId = greenModeStepId;
        this.name = name;
        this.sortOrder = sortOrder;
        setParentId(parentId);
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

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getStepNumber()
    {
        return stepNumber;
    }

    public void setStepNumber(String stepNumber)
    {
        this.stepNumber = stepNumber;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    public void setPresets(List<Preset> mPresets)
    {
        this.presets = mPresets;
    }

    public Long getGreenModeStepId() {
        return greenModeStepId;
    }

    public void setGreenModeStepId(Long greenModeStepId) {
        this.greenModeStepId = greenModeStepId;
    }

    public void addPresetToCollection(Preset presetObj)
    {
        // Uses the getter, so stored presets are loaded before the new one is appended.
        getPresets().add(presetObj);
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        GreenMode parentDomainObj = null;
        parentDomainObj = ProjectDaoHelper.getInstance().getDaoSession()
                .getGreenModeDao().load(Long.parseLong(parentID));
        return parentDomainObj;
    }

    @Override
    public DradalorDomainObject getParent()
    {
        if (parent == null)
            this.parent = getParentDomainObject(Long.toString(parentId));
        return parent;
    }

    public void deepInsert() throws DaoException {
        if(myDao==null)
            setupDaoSession();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                insert();
                // Reads the field directly, so presets never loaded are not touched.
                if(presets!=null) {
                    for (Preset preset : presets) {
                        // Each preset gets this step's id and type so Preset.loadAll can find it
                        // again by the same pair.
                        preset.setParentId(getGreenModeStepId());
                        preset.setParentType(DradalorObjectType.GreenModeStep);
                        preset.deepInsert();
                    }
                }
            }
        });
    }
    public void insert() {
        // Attaches to the shared session if needed, so insert can be called directly, unlike
        // GreenMode.insert.
        if(myDao == null) {
            setupDaoSession();
        }
        // Looks up by greenModeStepId; when a row exists, the stored copy is merged from this
        // object and updated instead of this instance being written.
        GreenModeStep checkInDB = myDao.load(this.greenModeStepId);
        if(checkInDB==null)
            myDao.insert(this);
        else {
            checkInDB.merge(this);
            checkInDB.update();
        }
    }

    private void setupDaoSession()
    {
        ProjectDaoHelper daoHelper = ProjectDaoHelper.getInstance();
        __setDaoSession(daoHelper.getDaoSession());
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.GreenModeStep;
    }

    public void update() {
        if (myDao != null) {
            myDao.update(this);
        }
    }

    /**
     * sortOrder and parentId are always copied, while name and stepNumber are copied only when
     * non-null; a step with sortOrder 0 resets the stored order to 0.
     */
    public void merge(GreenModeStep greenModeStep) {
        if(greenModeStep.getName()!=null)
            setName(greenModeStep.getName());
        if(greenModeStep.getStepNumber()!=null)
            setStepNumber(greenModeStep.getStepNumber());
        setSortOrder(greenModeStep.getSortOrder());
        setParentId(greenModeStep.getParentId());
    }

    public void refresh() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    public void delete() {
        if (myDao == null) throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    public synchronized void resetPresets()
    {
        presets = null;
    }

    public List<Preset> getPresets() {
        // An empty list counts as not loaded, so a step without presets queries Preset.loadAll on
        // every call.
        if (GeneralHelper.isCollectionNullOrEmpty(presets))
        {
            if(daoSession==null) {
                AppLog.i("Entity is detached from DAO context");
                this.presets = new ArrayList<Preset>();
                return this.presets;
            }

            List<Preset> newList = Preset.loadAll(greenModeStepId, DradalorObjectType.GreenModeStep);
            // Checked again under the lock so a list filled by another thread in the meantime is
            // kept.
            synchronized (this) {
                if(GeneralHelper.isCollectionNullOrEmpty(presets)) {
                    presets = newList;
                }
            }
        }
        return presets;
    }

    public static GreenModeStep load(String UUID)
    {
        QueryBuilder queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getGreenModeStepDao().queryBuilder();
        // Returns the first step whose UUID matches, or null when none does.
        queryBuilder.where(GreenModeStepDao.Properties.UUID.eq(UUID)).limit(1);
        GreenModeStep loadedGreenModeStep = (GreenModeStep) queryBuilder.build().unique();
        return loadedGreenModeStep;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGreenModeStepDao() : null;
    }
}
