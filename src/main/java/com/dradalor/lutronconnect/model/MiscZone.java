/*
 * A greenDAO-persisted zone of the Misc kind that backs the abstract accessors with its own fields
 * for name, sort order, identifiers, href, load type and UI type, while reporting its object type
 * as Zone. Its parent is resolved from parentId by loading an Area from the project DAO session.
 * insert acts as an upsert keyed by UUID: it attaches to the session on demand, inserts when no
 * row exists, and otherwise merges non-null fields into the stored copy and updates that. Static
 * helpers load by UUID, by integration ID or all rows.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.MiscZoneDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class MiscZone extends Zone {

	/** Used for active entity operations. */
	private transient MiscZoneDao myDao;
	/**
	 * Stored alongside myDao by __setDaoSession; passing null detaches both.
	 */
	private transient DaoSession daoSession;

	private Integer integrationId;

	private String parentId;

	private String name;

	private String href;

	private DradalorConstant.LoadTypes outputType;

	private DradalorConstant.UiTypes UIType;

	@Override
	public String getObjectId() {
		return objectId;
	}

	@Override
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	private String objectId;

	private int sortOrder;

	private String UUID;

	/**
	 * Leaves every field null or zero, including a null name passed through setName.
	 */
	public MiscZone()
	{
		this(null, null, null, null);
	}

	/**
	 * setParentId runs last and, when no parent is set, loads the parent Area through the project
	 * DAO session.
	 */
	public MiscZone(Integer integrationId, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes uiType, String UUID, String name, String parentId, int sortOrder, String objectId, String href) {
		this(null, name, outputType, uiType);
		this.integrationId = integrationId;
		this.UUID = UUID;
		this.sortOrder = sortOrder;
		this.objectId = objectId;
		setParentId(parentId);
		setHref(href);
	}

	public MiscZone(DradalorDomainObject parent, String name, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes uiType) {
		super(parent, name, outputType, uiType);
	}

	@Override
	public ZoneObjectType getZoneObjectType() {
		return ZoneObjectType.Misc;
	}

	@Override
	public int getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder)
	{
		this.sortOrder  = sortOrder;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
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
	public void setUIType(DradalorConstant.UiTypes type) {
		this.UIType = type;
	}

	@Override
	public DradalorConstant.LoadTypes getOutputType() {
		return this.outputType;
	}

	@Override
	public void setOutputType(DradalorConstant.LoadTypes type) {
		this.outputType = type;
	}

	@Override
	public Integer getIntegrationId() {
		return this.integrationId;
	}

	@Override
	public void setIntegrationId(Integer integrationId) {
		this.integrationId = integrationId;
	}

	@Override
	public boolean isEligibleForVoiceCommand() {
		return false;
	}

	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.Zone;
	}

	/**
	 * The ID is always looked up in the Area table; greenDAO's load returns null when no row
	 * matches.
	 */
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
		// A parent is resolved only when none is set, so a later parentId change updates the
		// stored ID but keeps the earlier parent object.
		if(this.getParent() == null)
			this.setParent(getParentDomainObject(parentId));

		this.parentId = parentId;
	}

	@Override
	public void insert() {
		if (myDao == null) {
			__setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
		}

		// If a row exists, the stored copy takes only this object's non-null integration ID,
		// parent ID, name and href and is then updated, so its sort order, types and object ID
		// stay as stored.
		MiscZone miscInstance = myDao.load(this.getUUID());
		if(miscInstance == null) {
			myDao.insert(this);
		} else {
			miscInstance.merge(this);
			miscInstance.update();
		}
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getMiscZoneDao() : null;
	}

	public void merge(MiscZone miscZone) {
		if (miscZone.getIntegrationId() != null) {
			setIntegrationId(miscZone.getIntegrationId());
		}

		if (miscZone.getParentId() != null) {
			setParentId(miscZone.getParentId());
		}

		if (miscZone.getName() != null) {
			setName(miscZone.getName());
		}

		if (miscZone.getHref() != null) {
			setHref(miscZone.getHref());
		}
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

	public static MiscZone load(String UUID)
	{
		return ProjectDaoHelper.getInstance().getDaoSession().getMiscZoneDao().load(UUID);
	}

	/**
	 * The condition is built with a null placeholder and parameter 0 is then bound to
	 * integrationId; with limit 1, unique returns one row or null when none match.
	 */
	public static MiscZone loadByIntegrationId(int integrationId)
	{
		QueryBuilder<MiscZone> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getMiscZoneDao().queryBuilder();
		queryBuilder.where(MiscZoneDao.Properties.IntegrationId.eq(null)).limit(1);
		Query<MiscZone> query = queryBuilder.build();
		query.setParameter(0, integrationId);
		MiscZone zone = query.unique();
		return zone;
	}

	public static List<MiscZone> loadAll()
	{
		return ProjectDaoHelper.getInstance().getDaoSession().getMiscZoneDao().loadAll();
	}

	@Override
	public String getHref() {
		return href;
	}

	@Override
	public void setHref(String href) {
		this.href = href;
	}
}
