/*
 * Models a preset that belongs to a scene, green mode step or action, chosen by parentType and
 * parentId, and owns a list of PresetAssignment children, persisted through greenDAO's PresetDao.
 * getPresetAssignments loads the assignment list lazily from the attached DaoSession and caches it
 * until resetPresetAssignments clears it. addPresetAssignment, removePresetAssignment,
 * loadAllChildObjects and the copy constructor all go through that getter. insert attaches the
 * entity to the shared ProjectDaoHelper session if needed and upserts by id, and deepInsert then
 * points each cached assignment at this preset and inserts it. The static loadAll and
 * loadBySharedSceneNumber query presets by parent or by shared scene number.
 */
package com.dradalor.lutronconnect.model;

import android.database.SQLException;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.PresetDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Preset class represents a DradalorPreset item
 */
public class Preset extends DradalorDomainObject implements IDradalorUUIDObject {
    private final static String TAG = Preset.class.getSimpleName();

    // Fields--------------------------------------------------------------------------------------

    // Scope
    private boolean isMultipleUsage;
    private boolean isSharedScene;
    private transient boolean isLocal = false;

    private int sharedSceneNumber;

    private transient int sortOrder;

    /**
     * Presets built in code start with an empty list. Constructors that set it to null make
     * getPresetAssignments query the database on first use.
     */
    private List<PresetAssignment> presetAssignments = new ArrayList<PresetAssignment>();
    private transient Query<Preset> presetQuery;

    private String UUID;
    private String name;
    private long parentId; //Refers to Ids in action, scene or green mode step
    /**
     * Decides which DAO getParentDomainObject uses for parentId: Scene and GreenModeStep have
     * their own DAOs, and any other value, null included, falls through to the action DAO.
     */
    private DradalorObjectType parentType;

    private Long id;

    // Dao Related -----------------------------------------------------------
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PresetDao myDao;

    // Constructors --------------------------------------------------------------------------------

    public Preset() {
        // The list starts unset here, so the first getPresetAssignments call on an attached entity
        // will query the database for this preset's assignments.
        super(null);
        presetAssignments = null;
    }

    /**
     * A preset created here keeps the empty list from the field initializer, so
     * getPresetAssignments never queries the database for it.
     */
    public Preset(DradalorDomainObject parent, String name) {
        super(parent, name);
        sortOrder = 0;
    }

    /**
     * Deep copy under newParent: each source assignment is copied with this preset as its parent,
     * and the source's list is loaded from the database first if it was null. id, parentId and
     * parentType are not copied, so the copy has a null id, while the assignment copies keep their
     * source ids.
     */
    public Preset(Preset objectToCopy, DradalorDomainObject newParent) {
        super(newParent, objectToCopy.getName());

        this.isMultipleUsage = objectToCopy.isMultipleUsage;
        this.isSharedScene = objectToCopy.isSharedScene;
        this.sharedSceneNumber = objectToCopy.sharedSceneNumber;

        this.presetAssignments = new ArrayList<PresetAssignment>();
        for (PresetAssignment assignment : objectToCopy.getPresetAssignments()) {
            this.presetAssignments.add(new PresetAssignment(assignment, this));
        }

        this.isLocal = objectToCopy.getIsLocal();
        this.UUID = objectToCopy.UUID;
        this.sortOrder = objectToCopy.sortOrder;
    }

    /**
     * No parent object is passed, so getParent resolves it from parendId and parentType when
     * parent is unset. presetAssignments is nulled so the children load on first access.
     */
    public Preset(boolean isMultipleUsage, boolean isSharedScene, int sharedSceneNumber,
                  Long id, String UUID, String name, long parendId, DradalorObjectType parentType) {
        super(name);

        this.isMultipleUsage = isMultipleUsage;
        this.isSharedScene = isSharedScene;
        this.sharedSceneNumber = sharedSceneNumber;
        this.id = id;
        this.UUID = UUID;
        this.setParentId(parendId);
        this.parentType = parentType;
        this.presetAssignments = null;
    }

    // Methods -------------------------------------------------------------------------------------
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.Preset;
    }

    /**
     * Forces the lazy load; the return value is ignored because the getter caches the list in
     * presetAssignments.
     */
    public void loadAllChildObjects() {
        this.getPresetAssignments();
    }

    public void setPresetAssignments(List<PresetAssignment> presetAssignments) {
        this.presetAssignments = presetAssignments;
    }

    /**
     * contains uses PresetAssignment.equals, which compares values such as UUID, level, tilt and
     * id but not name, so a value-equal assignment is not added twice.
     */
    public void addPresetAssignment(PresetAssignment presets) {
        if (!this.getPresetAssignments().contains(presets)) {
            this.getPresetAssignments().add(presets);
        }
    }

    /**
     * Removes the first value-equal element from the in-memory list only; no database row is
     * deleted.
     */
    public boolean removePresetAssignment(PresetAssignment presets) {
        return this.getPresetAssignments().remove(presets);
    }

    public void setIsMultipleUsage(boolean isMultipleUsage) {
        this.isMultipleUsage = isMultipleUsage;
    }

    public boolean isMultipleUsage() {
        return this.isMultipleUsage;
    }

    public void setIsSharedScene(boolean isSharedScene) {
        this.isSharedScene = isSharedScene;
    }

    public boolean isSharedScene() {
        return this.isSharedScene;
    }

    public void setSharedSceneNumber(int sharedSceneNumber) {
        this.sharedSceneNumber = sharedSceneNumber;
    }

    public int getSharedSceneNumber() {
        return this.sharedSceneNumber;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    // Setters & Getters ---------------------------------------------------------------------------
    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Looks up parentId, given as a decimal string, through the shared ProjectDaoHelper session
     * rather than this entity's session; a non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    @Override
    protected DradalorDomainObject getParentDomainObject(String parentId) {
        DaoSession session = ProjectDaoHelper.getInstance().getDaoSession();

        if (this.parentType == DradalorObjectType.Scene)
            return session.getSceneDao().load(Long.parseLong(parentId));
        else if (this.parentType == DradalorObjectType.GreenModeStep)
            return session.getGreenModeStepDao().load(Long.parseLong(parentId));
        else
            return session.getActionDao().load(Long.parseLong(parentId));
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    public DradalorObjectType getParentType() {
        return parentType;
    }

    public void setParentType(DradalorObjectType parentType) {
        this.parentType = parentType;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Resolves and caches the parent from the numeric parentId, for example 42 becomes "42" and is
     * parsed back. A null lookup result is not cached, so the next call queries again.
     */
    @Override
    public DradalorDomainObject getParent() {
        if (parent == null) {
            parent = getParentDomainObject("" + parentId);
        }

        return parent;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}
     * (entity needs to be attached).
     */
    public void refresh() {
        // refresh, update and delete throw when detached instead of attaching themselves, unlike
        // insert.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}
     * (entity needs to be attached).
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}
     * (entity needs to be attached).
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Uses the same lock getPresetAssignments takes when storing a loaded list. The next get then
     * queries again, or yields an empty list when detached.
     */
    public synchronized void resetPresetAssignments() {
        presetAssignments = null;
    }

    /**
     * Upsert by id: if no row has this id, this preset is inserted. Otherwise the stored row takes
     * only this preset's non-null name and is updated, so the other fields of this instance are
     * not written.
     */
    public void insert() throws DaoException {
        if (myDao == null) {
            setupDaoSession();
        }

        /** check if record already exists by id */
        Preset preset = myDao.load(getId());
        if (preset == null) {
            myDao.insert(this);

            AppLog.i(TAG, "Preset Entry inserted " + getUUID());
        }
        else {
            preset.merge(this);
            preset.update();
            AppLog.i(TAG, "Preset Entry updated " + getUUID());
        }
    }

    /**
     * Inserts this preset first, then gives each cached assignment this preset's id, as it stands
     * after the insert, as its parentId and inserts it. A list never loaded (null) is skipped
     * without querying.
     */
    public void deepInsert() throws DaoException {
        /** As Parent */
        this.insert();

        /** Unroll associative relation */
        if ( presetAssignments != null) {
            for (PresetAssignment assignment : presetAssignments) {
                assignment.setParentId(this.getId());
                assignment.insert();
            }
        }
    }

    /**
     * Only a non-null name is copied, so an incoming null keeps the stored name.
     */
    private void merge(Preset preset) {
        if (preset.getName() != null)
            this.setName(preset.getName());
    }

    private void setupDaoSession() {
        DaoSession dSession =  ProjectDaoHelper.getInstance().getDaoSession();
        this.__setDaoSession(dSession);
    }

    // KEEP METHODS - put your custom methods here
    public List<PresetAssignment> getPresetAssignments() {
        // Only a null list counts as not loaded, so the database is queried until a list is set.
        if (this.presetAssignments == null) {
            // The query runs outside the lock, and its result is stored only if no other thread
            // stored a list meanwhile. Concurrent callers therefore end up sharing one cached
            // list.
            final DaoSession ds = this.daoSession;
            // A detached entity caches an empty list, so attaching it later does not query unless
            // resetPresetAssignments runs first.
            if (ds == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                presetAssignments = new ArrayList<>();
            }
            else {
                List<PresetAssignment> newPresetAssignments = ds.getPresetAssignmentDao()._queryPreset_PresetAssignments(getId());
                synchronized (this) {
                    if (this.presetAssignments == null) {
                        presetAssignments = newPresetAssignments;
                    }
                }
            }
        }
        return presetAssignments;
    }

    /**
     * Returns boolean value for isSharedScene
     */
    public boolean getIsSharedScene() {
        return this.isSharedScene;
    }

    /**
     * Returns boolean value for isMultipleUsage
     */
    public boolean getIsMultipleUsage() {
        return this.isMultipleUsage;
    }

    /**
     * Retrieves list of shared scene with given shared scene number
     */
    public static List<Preset> loadBySharedSceneNumber(int sharedSceneNumber) {
        QueryBuilder<Preset> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getPresetDao().queryBuilder();
        // eq(null) only reserves a query parameter; setParameter(0, ...) fills it with the
        // requested number before list() runs.
        queryBuilder.where(PresetDao.Properties.SharedSceneNumber.eq(null));
        Query<Preset> loadBySharedScene = queryBuilder.build();

        loadBySharedScene.setParameter(0, sharedSceneNumber);
        return loadBySharedScene.list();
    }

    /**
     * Get Id
     */
    public Long getId() {
        return id;
    }

    /** Sets Id */
    public void setId(Long id) {
        this.id = id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null, so refresh, update and delete
        // throw while insert reattaches.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPresetDao() : null;
    }

    /**
     * Retrieves all Preset from DB for a parent Type and parent
     * id
     * @return List<Preset> : list of all presets fetched from DB
     */
    public static List<Preset> loadAll(long parentId, DradalorObjectType parentType) {
        PresetDao presetDao = ProjectDaoHelper.getInstance().getDaoSession().getPresetDao();
        List<Preset> resultList = null;

        try {
            QueryBuilder<Preset> queryBuilder = presetDao.queryBuilder();
            // The parent type column holds the converted database value, so the same converter is
            // applied before comparing.
            queryBuilder.where(PresetDao.Properties.ParentId.eq(parentId), PresetDao.Properties.ParentType.eq(
                    new Converter.DradalorObjectTypeConverter().convertToDatabaseValue(parentType)));

            Query<Preset> presetQuery = queryBuilder.build();
            resultList = presetQuery.list();

            AppLog.d(TAG, "presets fetched from DB for parent type=" + parentType);
        } catch (SQLException ex) {
            // Only android.database.SQLException is caught here; it yields an empty list rather
            // than null, and other exceptions propagate.
            AppLog.d(TAG, ex.getMessage());

            resultList = new ArrayList<>();
        }

        return resultList;
    }
}
