/*
 * Models an action with an ActionType, an ordered list of Preset children, and a parent referenced
 * by id and DradalorObjectType. The entity is persisted through greenDAO's ActionDao. getPresets()
 * lazily loads presets from the database once a DaoSession is attached, and getParent() lazily
 * resolves the parent through the DAO matching parentType. insert() attaches itself to the project
 * session when needed and then either inserts a new row or merges into the existing one.
 * deepInsert() then re-parents each preset to this action and cascades the insert to them.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.ActionDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Action extends DradalorDomainObject {

    private static final String TAG = Action.class.getSimpleName();
    /**
     * Marked transient, so Java serialization skips it.
     */
    private transient int sortOrder;
    private List<Preset> presets;
    private Long id;
    private ActionType actionType;
    private String parentId;
    private DradalorObjectType parentType;
    /**
     * getName and setName are overridden to use this field instead of any name the superclass
     * keeps.
     */
    private String name;

    public Action(ActionType actionType, String name, String parentId,
                  DradalorObjectType parentType, Long id) {
        super(name);
        this.actionType = actionType;
        this.parentId = parentId;
        this.parentType = parentType;
        this.id = id;
        presets = new ArrayList<Preset>();
        sortOrder = 0;
    }

    public Action(DradalorDomainObject parent, String name) {
        super(parent, name);

        presets = new ArrayList<Preset>();
        sortOrder = 0;
    }

    //to be used only when copying from existing button
    public Action(Action oldButtonAction, DradalorDomainObject newParent) {
        super(newParent, oldButtonAction.getName());
        this.actionType = oldButtonAction.actionType;
        this.presets = new ArrayList<Preset>();

        // Reading the old action's presets may trigger its lazy database load first.
        for (Preset presetOfButtonActionToBeCopied : oldButtonAction.getPresets()) {
            this.presets.add(new Preset(presetOfButtonActionToBeCopied, this));
        }

        this.sortOrder = oldButtonAction.sortOrder;
    }

    public void loadAllChildObjects() {
        // getPresets() is used rather than the field, so presets are loaded from the database
        // before each one loads its own children.
        for (Preset preset : getPresets()) {
            preset.loadAllChildObjects();
        }
    }

    public Action() {
        super(null);
        presets = new ArrayList<Preset>();
        sortOrder = 0;
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.Action;
    }

    public Action setActionType(ActionType actionType) {
        this.actionType = actionType;
        return this;
    }

    public boolean isPressAction() {
        return actionType == ActionType.PRESS;
    }

    public boolean isReleaseAction() {
        return actionType == ActionType.RELEASE;
    }

    public boolean isHoldAction() {
        return actionType == ActionType.HOLD;
    }

    public boolean isDoubleTapAction() {
        return actionType == ActionType.DOUBLETAP;
    }

    public Action addPreset(Preset preset) {
        getPresets().add(preset);
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    //this function sets the name of the Action
    @Override
    public void setName(String nameToSet) {
        name = nameToSet;
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String pId) {
        DradalorDomainObject domainObject = null;
        DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
        // A null parentType makes the switch throw NullPointerException. Any type other than the
        // three listed returns null.
        switch (parentType) {
            case WeeklyTimeClockEvent:
                domainObject = daoSession.getWeeklyTimeClockEventDao().load(pId);
                break;
            case HolidayTimeClockEvent:
                domainObject = daoSession.getHolidayTimeClockEventDao().load(pId);
                break;
            case Button:
                domainObject = daoSession.getButtonDao().load(pId);
                break;
        }
        return domainObject;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ActionType getActionType() {
        return this.actionType;
    }

    public DradalorObjectType getParentType() {
        return this.parentType;
    }

    public void setParentType(DradalorObjectType parentType) {
        this.parentType = parentType;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public DradalorDomainObject getParent() {
        // The result is cached once found. A null lookup is retried on the next call.
        if (parent == null) {
            parent = getParentDomainObject(parentId);
        }
        return parent;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    private transient ActionDao myDao;

    public synchronized void resetPresets() {
        // After a reset, the next getPresets() call reloads from the database if attached, or
        // otherwise starts an empty list.
        presets = null;
    }

    private transient DaoSession daoSession;

    public List<Preset> getPresets() {
        // An empty list counts as not loaded, so an attached action with no presets queries the
        // database on every call.
        if (GeneralHelper.isCollectionNullOrEmpty(presets)) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                presets = new ArrayList<>();
            } else {
                // The load runs outside the lock. The re-check below keeps a list already set by
                // another thread, and it uses the same monitor as resetPresets.
                List<Preset> temp = Preset.loadAll(getId(), DradalorObjectType.Action);
                synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(presets)) {
                        presets = temp;
                    }
                }
            }
        }
        return presets;
    }

    /**
     * Inserts this Action into the db. If an entry with the same id already exists, it is merged
     * with this one and updated instead.
     *
     * @throws DaoException .
     */
    public void insert() throws DaoException {
        // Unlike refresh, update and delete, which throw when detached, this attaches itself to
        // the project's DaoSession first.
        if (myDao == null) {
            setupDaoSession();
        }

        Action dbAction = myDao.load(getId());

        AppLog.i(TAG, "Device Group Entry inserted " + getId());
        if (dbAction == null) {
            myDao.insert(this);
            AppLog.i(TAG, "Device Group Entry inserted " + id);
        } else {
            // Only the name (when non-null) and the action type are copied onto the stored row.
            // Presets, parentId and parentType of the stored row are kept.
            dbAction.merge(this);
            dbAction.update();
            AppLog.i(TAG, "Device Group Entry updated " + id);
        }
        AppLog.i(TAG, "Action Entry inserted " + getId());
    }

    public void deepInsert() throws DaoException {
        insert();
        // The field is read directly, so presets that were never loaded or were reset are not
        // fetched or inserted here.
        if (presets != null) {
            for (Preset preset : presets) {
                // Each preset is linked to this action's id and the Action type before its own
                // deep insert, matching the keys getPresets() loads by.
                preset.setParentId(getId());
                preset.setParentType(DradalorObjectType.Action);
                preset.deepInsert();
            }
        }
    }

    private void merge(Action action) {

        if (action.getName() != null)
            this.setName(action.getName());

        this.setActionType(action.getActionType());

    }

    private void setupDaoSession() {
        DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
        // This sets daoSession as well as myDao, which also lets getPresets() lazy-load
        // afterwards.
        __setDaoSession(daoSession);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so refresh, update and delete will throw DaoException.
        myDao = daoSession != null ? daoSession.getActionDao() : null;
    }
}
