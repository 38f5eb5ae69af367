/*
 * Fan zone entity persisted through greenDAO and keyed by its UUID, holding its own copies of
 * name, sort order, output type and UI type, which its getters return instead of the Zone base's.
 * Setting the parent id looks the owning Area up through the project DAO session, so construction
 * with a parent id needs that session ready. insert attaches the project session when detached,
 * then either inserts the row or merges the non-null fields into the stored copy and updates it,
 * and the static loaders read from the same session.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.FanZoneDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class FanZone extends Zone {

	private String UUID;

	private DradalorConstant.LoadTypes outputType;

	private DradalorConstant.UiTypes UIType;

	private Integer integrationId;

	private String name;

    private String parentId;

    private int sortOrder;

    private String objectId;

    private String href;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient FanZoneDao myDao;

    /**
     * Passes nulls to Zone; fields stay unset until the DAO fills them or setters run.
     */
    public FanZone() {
        super(null, null, null, null);
    }

    /**
     * Zone gets a null parent; the parent is instead resolved from the parent id in setParentId,
     * which runs a DAO load, so the project session must exist by then.
     */
    public FanZone(Integer integrationId, DradalorConstant.LoadTypes outputType,
    		DradalorConstant.UiTypes UIType, String UUID, String name, String parent, int sortOrder, String objectId, String href) {
        super(null, name, outputType, UIType);
        this.integrationId = integrationId;
        this.outputType = outputType;
        this.UIType = UIType;
        this.UUID = UUID;
        this.name = name;
        this.sortOrder = sortOrder;
        this.objectId = objectId;
        this.setParentId(parent);
        this.setHref(href);
    }

    public FanZone(DradalorDomainObject parent, String name, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes UIType) {
        super(parent, name, outputType, UIType);
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public ZoneObjectType getZoneObjectType() {
    	return ZoneObjectType.Fan;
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

    @Override
    public String getUUID() {
		return UUID;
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
    public void setIntegrationId(Integer integrationId) {
        this.integrationId = integrationId;
	}

	/**
	 * Object type stays Zone; the fan distinction comes only from getZoneObjectType.
	 */
	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.Zone;
	}

	@Override
	protected DradalorDomainObject getParentDomainObject(String parentID) {
		return ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().load(parentID);
	}

	@Override
	public String getParentId() {
		return this.parentId;
	}

	@Override
	public void setParentId(String parentId) {
        // The Area is loaded only while no parent object is set, so a later call with another id
        // changes the stored id but not the parent object.
        if(getParent() == null){
            setParent(getParentDomainObject(parentId));
        }
        this.parentId = parentId;
	}

	@Override
    public void insert() {
        // A detached entity attaches to the project-wide session so myDao is usable.
        if (myDao == null)
            this.__setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        // Looks the row up by UUID; a null result means the zone is new and is inserted.
        FanZone zone = myDao.load(this.getUUID());
        if(zone == null){
            myDao.insert(this);
        }
        else{
        	// For an existing row, the stored instance takes this one's non-null fields and is
        	// written back.
        	zone.merge(this);
        	zone.update();
        }
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches: myDao becomes null, so insert re-attaches while update throws.
        myDao = daoSession != null ? daoSession.getFanZoneDao() : null;
    }

    /**
     * Copies only integration id, parent id, name and href, each only when non-null; the stored
     * UUID, sort order, output type and UI type are kept.
     */
    public void merge(FanZone fan) {
        if(fan.getIntegrationId() != null)
            this.setIntegrationId(fan.getIntegrationId());
        if(fan.getParentId() != null)
            this.setParentId(fan.getParentId());
        if(fan.getName() != null)
            this.setName(fan.getName());
        if(fan.getHref() != null)
            this.setHref(fan.getHref());
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public void setHref(final String href) {
        this.href = href;
    }

    public void update() {
        // Unlike insert, update never attaches a session itself.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Loads by UUID, the same key insert uses; returns null if absent.
     */
    public static FanZone load(String uuid) {
        FanZone ret = ProjectDaoHelper.getInstance().getDaoSession()
                .getFanZoneDao().load(uuid);
        return ret;
    }

    public static FanZone loadByIntegrationId(int integrationid) {
        QueryBuilder<FanZone> qb = ProjectDaoHelper.getInstance().getDaoSession()
                .getFanZoneDao().queryBuilder();

        // placeholder value, bound through setParameter below
        qb.where(FanZoneDao.Properties.IntegrationId.eq(null));
        // Limit 1 makes unique() return the first match instead of failing when several zones
        // share an integration id; with no match it returns null.
        qb.limit(1);
        Query<FanZone> query = qb.build();
        query.setParameter(0, Integer.valueOf(integrationid));
        FanZone ret = query.unique();
        return ret;
    }

    public static List<FanZone> loadAll() {
        return ProjectDaoHelper.getInstance().getDaoSession().getFanZoneDao().loadAll();
    }

    /**
     * Every fan zone is offered to voice commands unconditionally.
     */
    @Override
    public boolean isEligibleForVoiceCommand() {
        return true;
    }
}
