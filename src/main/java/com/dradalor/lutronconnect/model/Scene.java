/*
 * Holds a greenDAO-backed scene keyed by a Long id, with a scene number, a multiple-usage flag, a
 * container id, a parent type and a preset list loaded on demand. The parent is looked up from
 * containerId, in shade groups when the parent type is ShadeGroup and in areas otherwise. insert
 * stores a new row or merges into the stored row with the same id, and deepInsert then writes each
 * in-memory preset with this id as its parent id and Scene as its parent type. getPresets fills an
 * empty list through Preset.loadAll, but only when a session is attached.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.SceneDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Scene extends DradalorDomainObject {

    private Long id;
    private int sceneNumber;
    private boolean multipleUsage;
    private String name;
    /**
     * Id of the parent object, looked up in the shade group or area table depending on parentType.
     */
    private String containerId;
    private DradalorObjectType parentType;

    private List<Preset> presets;
    private int sortOrder;

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.Scene;
    }

    public Scene(DradalorDomainObject parent, String name) {
        super(parent, name);
        sortOrder = 0;
    }

    /**
     * getPresets may query first, then each preset loads its own children.
     */
    public void loadAllChildObjects() {
        List<Preset> presets;

        presets = getPresets();
        for (Preset preset : presets) {
            preset.loadAllChildObjects();
        }
    }

    public Scene() {
        super(null);
    }

    public Scene(Long id, int sceneNumber, boolean multipleUsage, String name,
                 String containerId, DradalorObjectType parentType, int sortOrder) {
        super(name);
        this.id = id;
        this.sceneNumber = sceneNumber;
        this.multipleUsage = multipleUsage;
        this.name = name;
        this.parentType = parentType;
        this.sortOrder = sortOrder;
        setContainerId(containerId);
    }

    public void setSceneNumber(int sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public void setPresets(List<Preset> presetCollection) {
        presets = presetCollection;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getMultipleUsage() {
        return multipleUsage;
    }

    public void setMultipleUsage(boolean multipleUsage) {
        this.multipleUsage = multipleUsage;
    }

    public boolean isMultipleUsage() {
        return multipleUsage;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public DradalorObjectType getParentType() {
        return parentType;
    }

    public void setParentType(DradalorObjectType parentType) {
        this.parentType = parentType;
    }

    public void addPresetToCollection(Preset presetObj) {
        getPresets().add(presetObj);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        // Uses the shared helper session rather than this entity's session, so the lookup works on
        // a detached scene. Any parent type other than ShadeGroup, null included, is looked up as
        // an area.
        DaoSession session = ProjectDaoHelper.getInstance().getDaoSession();

        if (getParentType() == DradalorObjectType.ShadeGroup) {
            return session.getShadeGroupDao().load(parentID);
        } else {
            return session.getAreaDao().load(parentID);
        }
    }

    @Override
    public DradalorDomainObject getParent() {
        // The parent found is cached. When the lookup finds nothing it runs again on the next
        // call.
        if (super.getParent() == null)
            setParent(getParentDomainObject(containerId));
        return super.getParent();
    }


    /**
     * <p>
     * Inserts this scene, or merges it into the stored scene with the same id.
     * </p>
     */
    public void insert() {
        if (myDao == null) {
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }

        // With no stored row for this id the scene is inserted and its fields are logged.
        // Otherwise the stored copy takes the merged values and is updated.
        Scene sceneResult = myDao.load(this.id);
        if (sceneResult == null) {
            myDao.insert(this);
            AppLog.i("SCENE", "SCENE Entry inserted Name"+this.getName());
            AppLog.i("SCENE", "SCENE Entry inserted UUID"+this.getId());
            AppLog.i("SCENE", "SCENE Entry inserted ParentType"+this.getParentType());
            AppLog.i("SCENE", "SCENE Entry inserted MultipleUsage"+this.getMultipleUsage());
        } else {
            //trying to merge with the one which is already present
            sceneResult.merge(this);
            sceneResult.update();
        }
    }

    /**
     * <p>
     * this method will insert all its child entities
     * Use this method for first time entry of Scene
     * </p>
     */
    public void deepInsert() {
        insert();

        // Reads the field directly, so only presets already in memory are written, each with this
        // scene's id read after insert.
        if (presets != null) {
            for (Preset preset : presets) {
                preset.setParentId(id);
                preset.setParentType(DradalorObjectType.Scene);
                preset.deepInsert();
            }
        }
    }


    public void merge(final Scene scene) {
        // Scene number and container id are always copied, even a null container id. Name and
        // parent type are copied only when non-null, and multiple usage and sort order are not
        // copied at all.
        setSceneNumber(scene.getSceneNumber());
        setContainerId(scene.getContainerId());
        if (scene.getName() != null) {
            setName(scene.getName());
        }
        if (scene.getParentType() != null) {
            setParentType(scene.getParentType());
        }
    }

    /**
     * Convenient method to update this object
     */
    public void update() {
        // Unlike Project.update, a detached scene throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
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

    public synchronized void resetPresets() {
        //Sets presets to null
        presets = null;
    }




    /**
     * To-many Relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Preset> getPresets() {
        if (GeneralHelper.isCollectionNullOrEmpty(presets)) {
            // The session only decides whether to query; the presets come from Preset.loadAll for
            // this id with Scene as the parent type. An empty result queries again on every call.
            if (daoSession == null) {
                AppLog.i("Entity is detached from DAO context");
                presets = new ArrayList<Preset>();
            } else {
                List<Preset> queryList = Preset.loadAll(id, DradalorObjectType.Scene);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(presets)) {
                        presets = queryList;
                    }
                }
            }
        }

        return presets;
    }

    /**
     * Used for active entity operations.
     */
    private transient SceneDao myDao;
    private transient DaoSession daoSession;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSceneDao() : null;
    }

}
