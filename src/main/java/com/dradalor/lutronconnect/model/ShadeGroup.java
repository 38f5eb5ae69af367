/*
 * Represents a group of shades stored through greenDAO and keyed by its UUID. Its lists of member
 * ShadeZone objects and Scene objects are loaded lazily by querying on that UUID. insert attaches
 * to the project DAO session when detached, then either inserts a new row or merges into the
 * stored one. deepInsert then stamps this group's UUID onto each scene and shade held in memory
 * and inserts them too. update, delete and refresh need a DAO attached first, by insert or
 * __setDaoSession. The build and tweak checks defer to the member shades, and the UI type is
 * derived from the shade group type.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.ShadeGroupDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ShadeGroup extends ShadeCategoryObject implements DradalorIntegrationObject, IDradalorUUIDObject {

    private String parentId;

    private Integer integrationId;

    private String UUID;

    private String name;

    private DradalorConstant.LoadTypes outputType;

    private DradalorConstant.UiTypes UIType;

    /**
     * Defaults to ROLLER, which getUIType maps to SHADE.
     */
    private ShadeGroupType shadeGroupType = ShadeGroupType.ROLLER;

    private int sortOrder;

    private String objectId;
    private String href;

    private List<ShadeZone> shades;

    private List<Scene> scenes;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ShadeGroupDao myDao;

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.ShadeGroup;
    }

    /**
     * Forces the scene list and each scene's children to load, then the shade list. The result of
     * getShades is discarded because only its caching side effect matters here.
     */
    public void loadAllChildObjects() {
        List<Scene> scenes = getScenes();
        for (Scene scene : scenes) {
            scene.loadAllChildObjects();
        }
        getShades();
    }

    public ShadeGroup() {
        super(null, "");
    }

    public ShadeGroup(DradalorDomainObject parent, String name) {
        super(parent, name);
    }

    /**
     * Full constructor. The parent object is not set here; getParent resolves it later from
     * parentId.
     */
    public ShadeGroup(Integer integrationId, String UUID, String name, DradalorConstant.LoadTypes outputType,
            DradalorConstant.UiTypes UIType, ShadeGroupType shadeGroupType, String parent, int sortOrder,
            String objectId, String href) {
        super(null, name);
        this.integrationId = integrationId;
        this.UUID = UUID;
        this.name = name;
        this.outputType = outputType;
        this.UIType = UIType;
        this.shadeGroupType = shadeGroupType;
        this.sortOrder = sortOrder;
        this.objectId = objectId;
        setParentId(parent);
        setHref(href);
    }

    @Override
    public String getUUID() {
        return this.UUID;
    }

    @Override
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public ShadeGroupType getShadeGroupType() {
        return this.shadeGroupType;
    }

    public void setShadeGroupType(ShadeGroupType shadeGroupType) {
        this.shadeGroupType = shadeGroupType;
    }

    @Override
    public Integer getIntegrationId() {
        return this.integrationId;
    }

    @Override
    public void setIntegrationId(Integer integrationId) {
        this.integrationId = integrationId;
    }

    public void addSceneObj(Scene sceneObj) {
        getScenes().add(sceneObj);
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public ZoneObjectType getZoneObjectType() {
        return ZoneObjectType.Shade;
    }

    @Override
    public DradalorConstant.LoadTypes getOutputType() {
        return this.outputType;
    }

    @Override
    public void setOutputType(DradalorConstant.LoadTypes loadType) {
        this.outputType = loadType;
    }

    @Override
    public DradalorConstant.UiTypes getUIType() {
        // The stored UIType field is not read; the result comes from the shade group type.
        // VENETIAN gives VENETIAN and HORIZONTAL_SHEER gives HORIZONTAL_SHEER, while ROLLER,
        // UNKNOWN or any other value gives SHADE.
        switch(getShadeGroupType()) {
            case VENETIAN:
                return DradalorConstant.UiTypes.VENETIAN;
            case HORIZONTAL_SHEER:
                return DradalorConstant.UiTypes.HORIZONTAL_SHEER;
            case ROLLER:
            default:
                return DradalorConstant.UiTypes.SHADE;
        }
    }

    @Override
    public void setUIType(DradalorConstant.UiTypes uiType) {
        this.UIType = uiType;
    }

    @Override
    public int getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getObjectId() {
        return this.objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public boolean cannotBuildZone() {
        if (getShades() == null) {
            // Without a shade list, building is inhibited
            AppLog.d("ShadeGroup", "Cannot add/remove shades. Scene list is null");
            return true;
        }
        // only when one of our member shades cannot be included
        for (ShadeZone zone : getShades()) {
            if (zone.cannotBuildZone()) {
                return true;
            }
        }
        // An empty shade list passes through the loop, so building is allowed.
        return false;
    }

    @Override
    public boolean cannotTweakZone() {
        if (getShades() == null) {
            // Without a shade list, editing is inhibited
            AppLog.d("ShadeGroup", "Cannot edit shades. Scene list is null");
            return true;
        }

        // Returns true as soon as any member shade cannot be tweaked; an empty list allows
        // editing.
        for (ShadeZone zone : getShades()) {
            if (zone.cannotTweakZone()) {
                return true;
            }
        }

        return false;
    }

    public void addShade(ShadeZone shade) {
        // Skips a shade already present by equals, so adding the same shade twice keeps one entry.
        // The first getShades call here may query the database.
        if (!getShades().contains(shade)) {
            getShades().add(shade);
        }
    }

    public Scene getSceneByNumber(int sceneNumber) {
        // Linear search that returns the first scene with the given number, or null when none
        // matches. It may trigger the lazy scene query.
        for (Scene scene : getScenes()) {
            if (scene.getSceneNumber() == sceneNumber) {
                return scene;
            }
        }
        return null;
    }

    @Override
    public DradalorDomainObject getParent() {
        // Resolves the parent area from parentId only on first access and caches it in the base
        // class.
        if (super.getParent() == null) {
            setParent(getParentDomainObject(parentId));
        }
        return super.getParent();
    }

    @Override
    public boolean isEligibleForVoiceCommand() {
        return true;
    }

    @Override
    public void insert() {
        if (myDao == null) {
            // Attach to the project's DAO session if detached
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        // Check if it already exists by Query by UUID column name
        ShadeGroup obj = myDao.load(this.UUID);
        // A new UUID is inserted as this object. For an existing row, the stored instance takes
        // this object's non-null fields through merge and is written back, so this object is not
        // the one updated.
        if (obj == null) {
            myDao.insert(this);
            AppLog.i("SHADEGROUP", "SHADEGROUP Entry inserted Name" + this.getName());
            AppLog.i("SHADEGROUP", "SHADEGROUP Entry inserted UUID" + this.getUUID());
            AppLog.i("SHADEGROUP", "SHADEGROUP Entry inserted ShadeType" + this.getShadeGroupType());
        } else { // Merged
            obj.merge(this);
            obj.update();
        }
    }

    public void deepInsert() {
        // The group row is written first so its UUID exists before children reference it.
        insert();

        // Reads the fields directly rather than the lazy getters, so only children already in
        // memory are inserted and no database query runs here.
        if (scenes != null) {
            for (Scene scene : scenes) {
                // Each scene is tied to this group by container id and parent type before its own
                // deep insert.
                scene.setContainerId(this.getUUID());
                scene.setParentType(DradalorObjectType.ShadeGroup);
                scene.deepInsert();
            }
        }

        if (!GeneralHelper.isCollectionNullOrEmpty(shades)) {
            for (ShadeZone shadeZone : shades) {
                // Shades get this UUID both as their group id and as their parent id.
                shadeZone.setShadeGroupId(this.getUUID());
                shadeZone.setParentId(this.getUUID());
                shadeZone.insert();
            }
        }
    }

    /**
     * Copies integration id, name, UUID and href only when non-null, so a partial object keeps the
     * stored values. Output type, UI type, shade group type, sort order and object id are not
     * copied.
     */
    public void merge(ShadeGroup shadegroup) {
        // UUID - Primary Key, parentId keys are Strings
        if(shadegroup.getIntegrationId() != null) { this.setIntegrationId(shadegroup.getIntegrationId()); }
        if(shadegroup.getName() != null) { this.setName(shadegroup.getName()); }
        if(shadegroup.getUUID() != null) { this.setUUID(shadegroup.getUUID()); }
        // parentId is copied even when null, which clears the stored parent id.
        this.setParentId(shadegroup.getParentId());
        if(shadegroup.getHref() != null) { this.setHref(shadegroup.getHref()); }
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        // Parents are looked up by id in the Area table.
        return ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().load(parentID);
    }

    /**
     * Requires an attached DAO; otherwise it throws DaoException.
     */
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

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to
     * to-many relations are not persisted, make changes to the target entity.
     */
    public List<Scene> getScenes() {
        // Null and empty both count as unloaded, so a group with no stored scenes is queried again
        // on every call.
        if (GeneralHelper.isCollectionNullOrEmpty(scenes)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // With no session the list becomes a new empty in-memory list, which addSceneObj
                // can fill before deepInsert.
                AppLog.i("Entity is detached from Dao Context. Returning new instance");
                scenes = new ArrayList<Scene>();
            } else {
                List<Scene> scenesNew = daoSession.getSceneDao()._queryShadeGroup_Scenes(UUID);
                // The query runs outside the lock. The second check keeps a list that another
                // thread already set rather than replacing it.
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(scenes)) {
                        scenes = scenesNew;
                    }
                }
            }
        }
        return scenes;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetScenes() {
        // Setting null forces the next getScenes call to query again.
        scenes = null;
    }

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also detaches the DAO, so update, delete and refresh throw until it
        // is reattached.
        myDao = daoSession != null ? daoSession.getShadeGroupDao() : null;
    }

    @Override
    public String getHref() {
        return this.href;
    }

    @Override
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetShades() {
        this.shades = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to
     * to-many relations are not persisted, make changes to the target entity.
     */
    public List<ShadeZone> getShades() {
        // Uses the same lazy pattern as getScenes: empty counts as unloaded, and a detached group
        // gets a new empty list. The double check under the lock keeps a list set by another
        // thread.
        if (GeneralHelper.isCollectionNullOrEmpty(shades)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                shades = new ArrayList<ShadeZone>();
            } else {
                List<ShadeZone> shades = daoSession.getShadeZoneDao()._queryShadeGroup_Shades(UUID);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(this.shades)) {
                        this.shades = shades;
                    }
                }
            }
        }
        return shades;
    }

    public static ShadeGroup load(String uuid) {
        return ProjectDaoHelper.getInstance().getDaoSession().getShadeGroupDao().load(uuid);
    }

    public static ShadeGroup loadByIntegrationId(int integrationId) {
        QueryBuilder<ShadeGroup> qb = ProjectDaoHelper.getInstance().getDaoSession().getShadeGroupDao()
                .queryBuilder();
        // The null in eq is a placeholder that setParameter below binds at index 0 to the
        // integration id.
        qb.where(ShadeGroupDao.Properties.IntegrationId.eq(null));
        // With limit 1, unique returns the first match, or null when none exists.
        qb.limit(1);
        Query<ShadeGroup> query = qb.build();
        query.setParameter(0, integrationId);
        ShadeGroup entity = query.unique();
        return entity;
    }

    public static List<ShadeGroup> loadAll() {
        return ProjectDaoHelper.getInstance().getDaoSession().getShadeGroupDao().loadAll();
    }
}
