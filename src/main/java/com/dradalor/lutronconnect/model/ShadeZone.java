/*
 * Represents a single shade stored through greenDAO, keyed by UUID. It is linked to a ShadeGroup
 * by shadeGroupId and to an area by parentId. Setting the parent id looks up the area in the Area
 * table when no parent object is set yet; this includes setting it through the full constructor or
 * merge. Those calls therefore need the project DAO session available. insert attaches to that
 * session if needed, then inserts or merges into the stored row; update, delete and refresh need
 * the DAO attached first.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.ShadeZoneDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ShadeZone extends ShadeCategoryObject {

    private String shadeGroupId;

    /**
     * Cached owning group, filled by setShadeGroup or on the first getShadeGroup call; it is not
     * persisted.
     */
    private transient ShadeGroup mParentShadeGroup;

    private Integer integrationId;

    private String parentId;

    private String name;

    private String UUID;

    private DradalorConstant.LoadTypes outputType;

    private DradalorConstant.UiTypes UIType;

    private int sortOrder;

    private String objectId;

    private String href;

    public ShadeZone(DradalorDomainObject parent, String name, DradalorConstant.LoadTypes outputType,
            DradalorConstant.UiTypes UIType) {
        super(parent, name, outputType, UIType);
    }

    public ShadeZone(Integer integrationId, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes type,
            String UUID, String name, String parent, int sortOrder, String objectId, String shadeGroupId,
            String href) {
        // The base class also receives the output and UI types. They are stored again in this
        // class's own fields, which are what the getters read.
        super(null, name, outputType, type);
        this.integrationId = integrationId;
        this.outputType = outputType;
        this.UIType = type;
        this.UUID = UUID;
        this.name = name;
        this.sortOrder = sortOrder;
        this.objectId = objectId;
        this.shadeGroupId = shadeGroupId;
        // Runs after the other fields are set and may query the Area table for the parent object.
        setParentId(parent);
        setHref(href);
    }

    public ShadeZone() {
        // Leaves every field unset, and no database lookup happens because setParentId is not
        // called.
        super(null, null, null, null);
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public void setObjectId(String id) {
        this.objectId = id;
    }

    @Override
    public ZoneObjectType getZoneObjectType() {
        return ZoneObjectType.Shade;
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
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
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
    public DradalorConstant.UiTypes getUIType() {
        return this.UIType;
    }

    @Override
    public void setUIType(DradalorConstant.UiTypes UIType) {
        this.UIType = UIType;
    }

    @Override
    public DradalorConstant.LoadTypes getOutputType() {
        return this.outputType;
    }

    @Override
    public void setOutputType(DradalorConstant.LoadTypes outputType) {
        this.outputType = outputType;
    }

    @Override
    public Integer getIntegrationId() {
        return this.integrationId;
    }

    @Override
    public void setIntegrationId(Integer id) {
        this.integrationId = id;
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.Zone;
    }

    @Override
    public boolean isEligibleForVoiceCommand() {
        return true;
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentID) {
        return ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().load(parentID);
    }

    public ShadeGroup getShadeGroup() {
        // A group that was set or cached earlier is returned without querying.
        if(mParentShadeGroup != null) {
            return mParentShadeGroup;
        } else {
            try {
                // A failed lookup is logged and null is returned. A load that finds nothing also
                // leaves the cache null, so the next call queries again.
                mParentShadeGroup = ProjectDaoHelper.getInstance().getDaoSession().getShadeGroupDao().load(
                        this.shadeGroupId);
            } catch (Exception e) {
                AppLog.e("parent shade group not found " + e);
                return mParentShadeGroup ;
            }
        }
        return mParentShadeGroup;
    }

    public void setShadeGroup(ShadeGroup parentShadeGroup) {
        this.mParentShadeGroup = parentShadeGroup;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(String parentId) {
        // The area lookup happens only when the base class has no parent yet. A later call with a
        // different id therefore changes parentId without changing the parent object.
        if (getParent() == null) {
            setParent(getParentDomainObject(parentId));
        }
        this.parentId = parentId;
    }

    public String getShadeGroupId() {
        return shadeGroupId;
    }

    public void setShadeGroupId(String shadeGroupId) {
        this.shadeGroupId = shadeGroupId;
    }

    @Override
    public void insert() {
        if (myDao == null) {
            // Attach to the project's DAO session if detached
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        // Check if it already exists by Query by UUID column name
        ShadeZone obj = myDao.load(this.getUUID());
        // A new UUID is inserted. For an existing row, the stored instance is updated from this
        // object's fields and written back.
        if (obj == null) {
            myDao.insert(this);
        } else { // Merged
            obj.merge(this);
            obj.update();
        }
    }

    public void merge(ShadeZone shade) {
        // Primary Key UUID should not change
        this.setIntegrationId(shade.getIntegrationId());
        this.setParentId(shade.getParentId());
        this.setName(shade.getName());
        this.setShadeGroupId(shade.getShadeGroupId());
        if(shade.getHref() != null) {
            this.setHref(shade.getHref());
        }    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public static ShadeZone load(String uuid) {
        return ProjectDaoHelper.getInstance().getDaoSession().getShadeZoneDao().load(uuid);
    }

    public static ShadeZone loadByIntegrationId(int integrationId) {
        QueryBuilder<ShadeZone> qb = ProjectDaoHelper.getInstance().getDaoSession().getShadeZoneDao()
                .queryBuilder();
        // The null in eq is a placeholder that setParameter binds at index 0; with limit 1, unique
        // returns the first match or null.
        qb.where(ShadeZoneDao.Properties.IntegrationId.eq(null));
        qb.limit(1);
        Query<ShadeZone> query = qb.build();
        query.setParameter(0, integrationId);
        ShadeZone entity = query.unique();
        return entity;
    }

    public static List<ShadeZone> loadAll() {
        return ProjectDaoHelper.getInstance().getDaoSession().getShadeZoneDao().loadAll();
    }

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    @Override
    public String getHref() {
        return this.href;
    }

    @Override
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Used for active entity operations.
     */
    private transient ShadeZoneDao myDao;

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Used to resolve relations
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session detaches the DAO, so update, delete and refresh throw DaoException
        // until it is reattached.
        myDao = daoSession != null ? daoSession.getShadeZoneDao() : null;
    }
}
