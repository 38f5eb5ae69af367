/*
 * A greenDAO-persisted shade-category zone of the Motor kind that keeps its own name, sort order,
 * identifiers, href, load type and UI type fields behind the abstract accessors and reports its
 * object type as Zone. It always declines tweaking, and building defers to that answer, so both
 * are refused. The parent comes from loading an Area by parentId. insert stores the zone as a new
 * row or, when its UUID already exists, merges non-null fields into the stored row and updates it.
 * Static helpers load by UUID, by integration ID or everything.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.MotorZoneDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class MotorZone extends ShadeCategoryObject {

	/** Used for active entity operations. */
	private transient MotorZoneDao myDao;
	/**
	 * Set together with myDao in __setDaoSession; null detaches.
	 */
	private transient DaoSession daoSession;

	private Integer integrationId;

	private String parentId;

	private String name;

	private String href;

	private DradalorConstant.LoadTypes outputType;

	private DradalorConstant.UiTypes UIType;

	private int sortOrder;

	private String objectId;

	private String UUID;

	public MotorZone()
	{
		// Delegates with null parent, name and types, so every field starts null or zero.
		this(null, null, null, null);
	}

	public MotorZone(Integer integrationId, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes uiType, String UUID, String name, String parentId, int sortOrder, String objectId, String href) {
		this(null, name, outputType, uiType);
		this.integrationId = integrationId;
		this.UUID = UUID;
		this.sortOrder = sortOrder;
		this.objectId = objectId;
		// Called after the other fields are set; with no parent yet it queries the Area table
		// through the project DAO session.
		setParentId(parentId);
		setHref(href);
	}

	public MotorZone(DradalorDomainObject parent, String name, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes uiType) {
		super(parent, name, outputType, uiType);
	}

	@Override
	public ZoneObjectType getZoneObjectType() {
		return ZoneObjectType.Motor;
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

	/**
	 * Motor zones are never offered for voice commands.
	 */
	@Override
	public boolean isEligibleForVoiceCommand() {
		return false;
	}

	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.Zone;
	}

	@Override
	protected DradalorDomainObject getParentDomainObject(String parentID) {
		// Ignores the subclass kind and always reads the Area table; a missing key gives null.
		return ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().load(parentID);
	}

	@Override
	public boolean cannotBuildZone() {
		return this.cannotTweakZone();
	}

	@Override
	public String getParentId() {
		return this.parentId;
	}

	@Override
	public void setParentId(String parentId) {
		// Only fills in an absent parent; a different parentId later changes the ID field but not
		// the parent object.
		if(this.getParent() == null)
			this.setParent(getParentDomainObject(parentId));

		this.parentId = parentId;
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
	public void insert() {
		if (myDao == null) {
			__setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
		}

		// When a row with this UUID exists, only non-null integration ID, parent ID, name and href
		// are copied onto it before the update; otherwise this object is inserted as is.
		MotorZone zone = myDao.load(this.getUUID());
		if(zone == null) {
			myDao.insert(this);
		} else {
			zone.merge(this);
			zone.update();
		}
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getMotorZoneDao() : null;
	}

	public void merge(MotorZone motorZone) {
		if (motorZone.getIntegrationId() != null) {
			setIntegrationId(motorZone.getIntegrationId());
		}

		if (motorZone.getParentId() != null) {
			setParentId(motorZone.getParentId());
		}

		if (motorZone.getName() != null) {
			setName(motorZone.getName());
		}

		if (motorZone.getHref() != null) {
			setHref(motorZone.getHref());
		}
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void update() {
		// insert attaches on demand but update does not, so calling it on a never-attached zone
		// throws.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	public static MotorZone load(String UUID)
	{
		return ProjectDaoHelper.getInstance().getDaoSession().getMotorZoneDao().load(UUID);
	}

	public static MotorZone loadByIntegrationId(int integrationId)
	{
		QueryBuilder<MotorZone> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getMotorZoneDao().queryBuilder();
		// eq(null) reserves a placeholder that setParameter(0, ...) fills with integrationId; with
		// limit 1, unique returns that row or null.
		queryBuilder.where(MotorZoneDao.Properties.IntegrationId.eq(null)).limit(1);
		Query<MotorZone> query = queryBuilder.build();
		query.setParameter(0, integrationId);
		MotorZone zone = query.unique();
		return zone;
	}

	public static List<MotorZone> loadAll()
	{
		return ProjectDaoHelper.getInstance().getDaoSession().getMotorZoneDao().loadAll();
	}

	@Override
	public String getHref() {
		return href;
	}

	@Override
	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public boolean cannotTweakZone() {
		return true;
	}
}
