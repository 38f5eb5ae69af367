package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.LightZoneDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Light load (dimmer, switch, spectrum or white-tune output), stored in its own DAO table keyed by
 * UUID. Zone-wide fields are shadowed here so the LightZone DAO persists them.
 */
public class LightZone extends Zone {

	/** Used for active entity operations. */
	private transient LightZoneDao myDao;
	private transient DaoSession daoSession;

	private Integer integrationId;

	private DradalorConstant.LoadTypes outputType;

	private DradalorConstant.UiTypes UIType;

	private String UUID;

	private String name;

	private String parentId;

	private int sortOrder;

	private String objectId;

	private String href;

	public LightZone() {
		// Everything starts null, including parent, name and both types.
		this(null, null, null, null);
	}

	/**
	 * Loader constructor, in the column order of LightZoneDao. Delegating with a null parent makes
	 * setParentId below look up the parent Area by ID.
	 */
	public LightZone(Integer integrationId, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes UIType, String UUID, String name, String parentId, int sortOrder, String objectId, String href) {
		this(null, name, outputType, UIType);
		this.integrationId = integrationId;
		this.UUID = UUID;
		this.sortOrder = sortOrder;
		this.objectId = objectId;
		// The parent is still null after delegating, so this loads the Area through the DAO and
		// needs an open project session.
		setParentId(parentId);
		setHref(href);
	}

	public LightZone(DradalorDomainObject parent, String name, DradalorConstant.LoadTypes outputType, DradalorConstant.UiTypes UIType) {
		super(parent, name, outputType, UIType);
	}

	@Override
	public ZoneObjectType getZoneObjectType() {
		return ZoneObjectType.Light;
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
	public void setIntegrationId(Integer integrationId) {
		this.integrationId = integrationId;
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
	public boolean isEligibleForVoiceCommand() {
		return true;
	}

	@Override
	public DradalorObjectType getObjectType() {
		// Reports the general Zone type; getZoneObjectType carries the Light distinction.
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

	/**
	 * The parent Area is resolved only when no parent is set yet; a later ID change replaces just
	 * the stored string.
	 */
	@Override
	public void setParentId(String parentId) {
		if (this.getParent() == null) {
			this.setParent(getParentDomainObject(parentId));
		}
		this.parentId = parentId;
	}

	/**
	 * Upsert by UUID: a new row is inserted, otherwise the stored row is merged with this object's
	 * fields and updated.
	 */
	@Override
	public void insert() {
		if (myDao == null) {
			__setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
		}

		// UUID is the key. A zone with the same UUID is merged rather than inserted twice.
		LightZone lightInstance = myDao.load(this.getUUID());
		if (lightInstance == null) {
			myDao.insert(this);
		} else {
			// This object is not written when a row exists. Sort order, types and object ID
			// changed here are therefore not saved through insert.
			lightInstance.merge(this);
			lightInstance.update();
		}
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getLightZoneDao() : null;
	}

	/**
	 * Only non-null integration ID, parent ID, name and href are copied; sort order, types, object
	 * ID and UUID are left as stored.
	 */
	public void merge(LightZone lightZone) {
		if (lightZone.getIntegrationId() != null) {
			setIntegrationId(lightZone.getIntegrationId());
		}

		if (lightZone.getParentId() != null) {
			// On the stored zone this changes only the ID string, because its parent Area is
			// already set.
			setParentId(lightZone.getParentId());
		}

		if (lightZone.getName() != null) {
			setName(lightZone.getName());
		}

		if (lightZone.getHref() != null) {
			setHref(lightZone.getHref());
		}
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void update() {
		// Unlike insert, update does not attach itself.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	public static LightZone load(String UUID) {
		// Null when no light with that UUID is stored.
		return ProjectDaoHelper.getInstance().getDaoSession().getLightZoneDao().load(UUID);
	}

	public static LightZone loadByIntegrationId(int integrationId) {
		QueryBuilder<LightZone> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getLightZoneDao().queryBuilder();
		// The eq(null) value is a placeholder that setParameter(0, ...) replaces before the query
		// runs.
		queryBuilder.where(LightZoneDao.Properties.IntegrationId.eq(null)).limit(1);
		// limit(1) keeps unique() from throwing when several rows share the ID. Which of them
		// comes back is unordered.
		Query<LightZone> query = queryBuilder.build();
		// Index 0 is the first and only where condition, the placeholder above.
		query.setParameter(0, integrationId);
		// Returns null when no row matches.
		return query.unique();
	}

	/**
	 * The zone whose LEAP href is the given one, or null when no stored light has it.
	 */
	public static LightZone loadByHref(String href) {
		QueryBuilder<LightZone> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getLightZoneDao().queryBuilder();
		// Same placeholder pattern as loadByIntegrationId; limit(1) keeps unique() from throwing
		// on duplicate hrefs.
		queryBuilder.where(LightZoneDao.Properties.Href.eq(null)).limit(1);
		Query<LightZone> query = queryBuilder.build();
		query.setParameter(0, href);
		return query.unique();
	}

	/**
	 * All stored lights of one load type; the type is compared in its converted database form,
	 * as the OUTPUT_TYPE column holds it.
	 */
	public static List<LightZone> loadByOutputType(DradalorConstant.LoadTypes outputType) {
		QueryBuilder<LightZone> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getLightZoneDao().queryBuilder();
		// The enum is converted with the same converter the column uses, otherwise the comparison
		// would never match.
		queryBuilder.where(LightZoneDao.Properties.OutputType.eq(
				new Converter.LoadTypesConverter().convertToDatabaseValue(outputType)));
		// An empty list when no light has that type.
		return queryBuilder.list();
	}

	public static List<LightZone> loadAll() {
		return ProjectDaoHelper.getInstance().getDaoSession().getLightZoneDao().loadAll();
	}
}
