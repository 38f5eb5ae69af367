package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.LEDDao;

import org.greenrobot.greendao.DaoException;

/**
 * A keypad LED, keyed by UUID. Its parent is the button whose state it shows; the component ID is
 * the LED's own component number on the device (for example 81 for the LED of button 1).
 */
public class LED extends DradalorDomainObject implements IDradalorUUIDObject {
    private static final String TAG = "LED";

    private int componentID;
    private String UUID;
    private String parentId;
    /**
     * name and sortOrder are not persisted, so a loaded LED always has a null name and a sort
     * order of 0.
     */
    private transient String name;
    private transient int sortOrder;

    /** Used for active entity operations. */
    private transient LEDDao myDao;
    private transient DaoSession daoSession;

    public LED(Button button, int componentID) {
        super(button, null);
        this.componentID = componentID;
        // A null button leaves the parent ID null.
        this.parentId = button != null ? button.getUUID() : null;
    }

    /** Loader constructor, in the column order of LEDDao. */
    public LED(int componentID, String UUID, String parentId) {
        // setParentId below loads the parent Button through the DAO, so this needs an open project
        // session.
        super(null);
        this.componentID = componentID;
        this.UUID = UUID;
        setParentId(parentId);
    }

    public LED() {
        super(null);
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.LED;
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        // Null when no Button with that UUID is stored.
        return ProjectDaoHelper.getInstance().getDaoSession().getButtonDao().load(parentID);
    }

    public int getComponentID() {
        return componentID;
    }

    public void setComponentID(int componentID) {
        this.componentID = componentID;
    }

    @Override
    public String getUUID() {
        return UUID;
    }

    @Override
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * The parent button is resolved only when no parent is set yet; a later ID change replaces
     * just the stored string.
     */
    public void setParentId(String parentId) {
        if (getParent() == null && parentId != null) {
            setParent(getParentDomainObject(parentId));
        }
        this.parentId = parentId;
    }

    /** An LED has no name of its own; it is shown through its button. */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLEDDao() : null;
    }

    /** Upsert by UUID: a new row is inserted, otherwise the stored row takes this LED's values. */
    public void insert() throws DaoException {
        if (myDao == null) {
            // insert attaches itself, whereas update and delete throw when detached.
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        LED storedLed = myDao.load(UUID);
        if (storedLed == null) {
            myDao.insert(this);
            AppLog.d(TAG, "LED entry inserted " + UUID);
        } else {
            // Only the component ID and a non-null parent ID reach the stored row; UUID is the
            // key.
            storedLed.setComponentID(componentID);
            if (parentId != null) {
                // The stored LED keeps the parent Button it has already resolved; only the ID
                // string changes.
                storedLed.setParentId(parentId);
            }
            // storedLed came from load, so it is attached and update does not throw.
            storedLed.update();
            AppLog.d(TAG, "LED entry updated " + UUID);
        }
    }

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
}
