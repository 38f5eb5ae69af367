/*
 * Models one node of a persisted area tree whose parent is either a Project or another Area,
 * backed by greenDAO through a DaoSession. Leaf areas hold lights, shades, motors, fans, misc
 * zones, device groups, shade groups and HVACs directly. Non-leaf areas answer most aggregate
 * queries by recursing into the child areas from getAreas. Each child list is loaded lazily from
 * the DAO on first access while it is null or empty, then cached until its reset method nulls it.
 * Writes go through insert and deepInsert, which attach a session if needed; delete, refresh and
 * update need a session already attached through __setDaoSession.
 */
package com.dradalor.lutronconnect.model;

import android.database.SQLException;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.dao.dataobject.JoinHvacWithArea;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.AreaDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;

public class Area extends DradalorDomainObject implements AreaTreeItem, IDradalorUUIDObject, DradalorIntegrationObject {

	/**
	 * Set only through __setDaoSession together with myDao. While it is null the lazy getters
	 * store empty lists instead of querying, and delete, refresh and update throw DaoException.
	 */
	private transient DaoSession daoSession;
	private transient AreaDao myDao;
	private String parentID;
	/**
	 * Child areas, filled by getAreas from the DAO when null or empty, or set directly before
	 * deepInsert persists them.
	 */
	private List<Area> areas;
	
	/**
	 * UI expansion state for the area tree; transient, so it is never part of the persisted
	 * entity.
	 */
	private transient boolean isExpanded = false;
	private boolean leafArea;
	private String name;
	private Integer integrationId;
	private String UUID;
	private int sortOrder;
	private String href;
	
	private List<DeviceGroup> deviceGroups;
	private List<HVAC> hvacs;
	
	private DradalorObjectType parentType;
	
	private List<ShadeGroup> shadeGroups;
	private List<LightZone> lights;
	private List<FanZone> fans;
	private List<ShadeZone> shades;
	private List<Scene> scenes;
	private List<MiscZone> miscZones;
	private List<MotorZone> motors;
	/**
	 * Cached count from getNumberOfDeviceGroupsWithKeypads; NEEDS_CALCULATION (-1) marks it stale,
	 * and addDeviceGroup sets it back to that value.
	 */
	private transient int mNumberOfDeviceGroupsWithKeypads;
	private static final transient String TAG = "Area";
	private static final transient int NEEDS_CALCULATION = -1;
	
	/**
	 * Leaves every list except areas null, so each is loaded by its lazy getter on first access.
	 */
	public Area() {
		super(null);
		this.areas = new ArrayList<Area>();
		mNumberOfDeviceGroupsWithKeypads = NEEDS_CALCULATION;
	}
	
	/**
	 * Builds a new leaf area in memory with empty lists, ready to be filled with addZone,
	 * addDeviceGroup and the like before deepInsert. Because the lazy getters treat an empty list
	 * like a null one, these lists are still queried once a session is attached.
	 */
	public Area(DradalorDomainObject parent, String objectName) {
		super(parent, objectName);
		areas = new ArrayList<Area>();
		this.lights = new DradalorDOList<LightZone>();
		this.shades = new DradalorDOList<ShadeZone>();
		this.motors = new DradalorDOList<MotorZone>();
		this.fans = new DradalorDOList<FanZone>();
		this.miscZones = new DradalorDOList<MiscZone>();
		this.deviceGroups = new DradalorDOList<DeviceGroup>();
		this.shadeGroups = new DradalorDOList<ShadeGroup>();
		this.hvacs = new DradalorDOList<HVAC>();
		mNumberOfDeviceGroupsWithKeypads = NEEDS_CALCULATION;
		this.sortOrder = 0;
		this.leafArea = true;
	}
	
	/**
	 * Rebuilds an area from stored column values; the child lists stay null and load on demand.
	 */
	public Area(boolean isLeaf, Integer integrationId, String uuid, String name, int sortOrder, String parentId, DradalorObjectType parentType, String href) {
		super(name);
		this.leafArea = isLeaf;
		this.integrationId = integrationId;
		this.UUID = uuid;
		this.sortOrder = sortOrder;
		this.parentType = parentType;
		this.setParentID(parentId);
		mNumberOfDeviceGroupsWithKeypads = NEEDS_CALCULATION;
		this.href = href;
	}
	
	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.Area;
	}

	/**
	 * Needs an attached daoSession, since the transaction runs on it. HVACs, device groups and
	 * shade groups are those of this area only, while getZones is called just for its side effect
	 * of loading zone lists (recursively through child areas for a non-leaf); its result is
	 * discarded.
	 */
	public void loadAllChildObjects() {
		daoSession.runInTx(new Runnable() {
			
			@Override
			public void run() {
				AppLog.e(TAG, "project data - Area child data");
				for(HVAC hvac : getHvacs())
				{
					hvac.loadAllChildObjects();
				}
				for(DeviceGroup group : getDeviceGroups()) {
					group.loadAllChildObjects();
				}
				for(ShadeGroup shadeGrp : getShadeGroups()) {
					shadeGrp.loadAllChildObjects();
				}
				getZones();
			}
		});
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public void setAreas(DradalorDOList<Area> list) {
		areas = list;
	}
	
	/**
	 * Returns a new list on each call. For example, a non-leaf area with two leaf children holding
	 * 3 and 2 zones yields 5 zones; the non-leaf area's own zone lists are ignored.
	 */
	public DradalorDOList<Zone> getZones() {
		DradalorDOList<Zone> zones = new DradalorDOList<Zone>();
		if (isLeafArea())
		{
			zones.addAll(getLights());
			zones.addAll(getShades());
			zones.addAll(getMotors());
			zones.addAll(getFans());
			zones.addAll(getMiscZones());
		}
		else
		{
			for(Area area : getAreas())
			{
				zones.addAll(area.getZones());
			}
		}
		
		return zones;
	}

	/**
	 * Unlike getZones, this neither checks isLeafArea nor recurses, and shades are represented by
	 * shade groups or shade zones depending on the current system type.
	 */
	public List<Zone> getZonesBySystemType() {
		List<Zone> zones = new ArrayList<Zone>();
		zones.addAll(getLights());
		zones.addAll(getShadeCategoryObjects());
		zones.addAll(getFans());	
		zones.addAll(getMiscZones());
		return zones;
	}
	
	/**
	 * A leaf returns its own cached list, so changes by the caller alter this area's data; a
	 * non-leaf returns a fresh list gathered from all descendant leaves. The getAll methods for
	 * shades, fans and misc zones below follow the same pattern.
	 */
	public List<LightZone> getAllLights() 
	{
		if (isLeafArea()) {
			return getLights();
		}
		
		DradalorDOList<LightZone> allLights = new DradalorDOList<LightZone>();
		for(Area area : getAreas())
		{
			allLights.addAll(area.getAllLights());
		}
		return allLights;
	}
	
	public void setLights(DradalorDOList<LightZone> list) {
		lights = list;
	}
	
	public List<ShadeZone> getAllShades() 
	{
		if (isLeafArea()) {
			return getShades();
		}
		
		DradalorDOList<ShadeZone> allShades = new DradalorDOList<ShadeZone>();
		for(Area area : getAreas())
		{
			allShades.addAll(area.getAllShades());
		}
		return allShades;
	}
	
	public void setShades(DradalorDOList<ShadeZone> list) {
		shades = list;
	}
	
	public void setMotors(DradalorDOList<MotorZone> list) {
		motors = list;
	}
	
	public List<FanZone> getAllFans() 
	{
		if (isLeafArea()) {
			return getFans();
		}
		
		DradalorDOList<FanZone> allFans = new DradalorDOList<FanZone>();
		for(Area area : getAreas())
		{
			allFans.addAll(area.getAllFans());
		}
		return allFans;
	}
	
	public void setFans(DradalorDOList<FanZone> list) {
		fans = list;
	}

	public List<MiscZone> getAllMiscZones() 
	{
		if (isLeafArea()) {
			return getMiscZones();
		}
		
		DradalorDOList<MiscZone> allMiscZones = new DradalorDOList<MiscZone>();
		for(Area area : getAreas())
		{
			allMiscZones.addAll(area.getAllMiscZones());
		}
		
		return allMiscZones;
	}
	
	public void setMiscZones(DradalorDOList<MiscZone> list) {
		miscZones = list;
	}
	
	/**
	 * Child results that are null or empty are skipped rather than added.
	 */
	public List<DeviceGroup> getAllDeviceGroups() 
	{
		if (isLeafArea()) {
			return getDeviceGroups();
		}
		
		List<DeviceGroup> allGroups = new ArrayList<DeviceGroup>();
		for(Area area : getAreas())
		{
			List<DeviceGroup> devGroups = area.getAllDeviceGroups();
			if (!GeneralHelper.isCollectionNullOrEmpty(devGroups))
			{
				allGroups.addAll(devGroups);
			}
			
			
		}
		return allGroups;
	}
	
	/*
	 * Returns a set, as the same hvac can be present in multiple areas at 
	 * the same time
	 */
	public Set<HVAC> getAllHvacs() 
	{
		if (isLeafArea()) {
			// Copies the cached list into a set, so the caller cannot change this area's list
			// through the result.
			return new HashSet<HVAC>(getHvacs());
		}
		
		Set<HVAC> allHvacs = new HashSet<HVAC>();
		for(Area area : getAreas())
		{
			Set<HVAC> hvacs = area.getAllHvacs();
			if (!GeneralHelper.isCollectionNullOrEmpty(hvacs))
			{
				allHvacs.addAll(hvacs);
			}
		}
		return  allHvacs;
	}
	
	public void setHvacs(DradalorDOList<HVAC> list)
	{
		hvacs = list;
	}
	
	/**
	 * A leaf adds the HVAC only when its integration id is non-zero and the list does not already
	 * contain it by equals. A non-leaf passes the HVAC down to every child, so it ends up in every
	 * descendant leaf. Only the in-memory list changes.
	 */
	public void addHvac(HVAC hvac)
	{
		if(isLeafArea())
		{
			if (hvac.getIntegrationId().intValue() != 0 && !getHvacs().contains(hvac)) {
				getHvacs().add(hvac);
			}				
		}
		else
		{
			for (Area area : getAreas()) {
				area.addHvac(hvac);
			}
		}
	}
	
	/**
	 * Mirrors addHvac: a non-leaf removes the HVAC from every descendant leaf.
	 */
	public void removeHVAC(HVAC hvac)
	{
		if(isLeafArea())
		{
			getHvacs().remove(hvac);
		}
		else
		{
			for (Area area : getAreas()) {
				area.removeHVAC(hvac);
			}
		}
	}
	
	/**
	 * Chooses the target list by the zone's type and casts to match it; types not listed here are
	 * ignored. The Misc case falls into default, which only breaks, so nothing beyond the add
	 * happens.
	 */
	public void addZone(Zone zone) {
		switch (zone.getZoneObjectType()) {
		case Light:
			getLights().add((LightZone)zone);
			break;
		case Shade:
			getShades().add((ShadeZone)zone);
			break;
		case Motor:
			getMotors().add((MotorZone)zone);
			break;
		case Fan:
			getFans().add((FanZone)zone);
			break;
		case Misc:
			getMiscZones().add((MiscZone)zone);
		default:
			break;
		}
	}
		
	public void addDeviceGroup(DeviceGroup devicegroup)
	{
		getDeviceGroups().add(devicegroup);
		// The keypad count depends on the device groups, so it is marked stale here.
		mNumberOfDeviceGroupsWithKeypads = NEEDS_CALCULATION;
	}

	public void addShadeGroup(ShadeGroup devicegroup)
	{
		getShadeGroups().add(devicegroup);
	}
	
	public DradalorObjectType getParentObjectType() {
		// getParent may load the parent from the database on first use.
		return getParent().getObjectType();
	}
	
	/**
	 * Checks this area's own lists first, then the children, stopping at the first child that
	 * reports true. Unlike the getAll methods, the own lists count even for a non-leaf area. Each
	 * check may trigger lazy loads. The has methods below repeat this pattern for other kinds of
	 * object.
	 */
	public boolean hasShadeCategoryObjects() 
	{
		boolean hasObject = (getShades().size() + getShadeGroups().size() + getMotors().size()) > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasShadeCategoryObjects();
		}
		
		return hasObject;
	}
	
	public boolean hasShades() 
	{
		boolean hasObject = (getShades().size() + getShadeGroups().size()) > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasShades();
		}
		
		return hasObject;
	}
	
	public boolean hasLights() 
	{
		boolean hasObject = getLights().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasLights();
		}
		
		return hasObject;
	}
	
	public boolean hasMiscZones() 
	{
		boolean hasObject = getMiscZones().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasMiscZones();
		}
		
		return hasObject;
	}
	
	public boolean hasFans() 
	{
		boolean hasObject = getFans().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasFans();
		}
		
		return hasObject;
	}
	
	public boolean hasMotors() 
	{
		boolean hasObject = getMotors().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasMotors();
		}
		
		return hasObject;
	}
	
	public boolean hasHvacs()
	{
		boolean hasObject = getHvacs().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasHvacs();
		}
		
		return hasObject;
	}
	
	/**
	 * A device counts only when it is a keypad with at least one button; the inner break ends the
	 * device loop and the outer check ends the group loop as soon as one is found.
	 */
	public boolean hasKeypads() {
		boolean hasObject = false;
		for(DeviceGroup dg : getDeviceGroups()) {
			for(Device dv : dg.getDevices()) {
				if(DeviceUtils.isKeypad(dv) && !dv.getButtons().isEmpty()){
					hasObject = true;
					break;
				}
			}
			
			if(hasObject)
				break;
		}
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasKeypads();
		}
		
		return hasObject;
	}
	
	public boolean hasScenes() 
	{
		boolean hasObject = getScenes().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasScenes();
		}
		
		return hasObject;
	}
	
	public boolean hasShadeGroups() 
	{
		boolean hasObject = getShadeGroups().size() > 0;
		
		for(Area area : getAreas())
		{
			if (hasObject)
				break;
			
			hasObject = area.hasShadeGroups();
		}
		
		return hasObject;
	}
	
	/**
	 * Looks only at this area's own device groups and does not recurse into child areas; the same
	 * holds for the geofencing and voice command checks below.
	 */
	public boolean hasFavoriteEligibleKeypads() {
		
		for (DeviceGroup group : getDeviceGroups()) {
			for (Device dv : group.getDevices()) {
				if (DeviceUtils.isKeypad(dv) && !dv.getButtons().isEmpty()){					
					if (DeviceUtils.isFavoriteEligibleKeypad(dv))
						return true;
				}
			}			
		}
		
		return false;
	}
	
	public boolean hasGeofencingEligibleButtons() {
		
		for (DeviceGroup group : getDeviceGroups()) {
			for (Device dv : group.getDevices()) {
				if (DeviceUtils.isKeypad(dv) && !dv.getButtons().isEmpty()) {					
					if (DeviceUtils.hasGeofencingEligibleButtons(dv))
						return true;
				}
			}
		}
		
		return false;		
	}
	
	public boolean hasVoiceCommandEligibleButtons() {
		for (DeviceGroup group : getDeviceGroups()) {
			for (Device dv : group.getDevices()) {
				if (DeviceUtils.isKeypad(dv) && !dv.getButtons().isEmpty()) {
					if (DeviceUtils.hasVoiceCommandEligibleButtons(dv))
							return true;
				}
			}
		}
		
		return false;	
	}
	
	/**
	 * Goes through getZones, so a non-leaf area checks the zones of all its descendant leaves.
	 */
	public boolean hasVoiceCommandEligibleZones() {
		for (Zone zone : getZones()) {
			if (zone.isEligibleForVoiceCommand()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Counts device groups, not keypads: the break after the first matching device means a group
	 * counts once. For groups A with two keypads, B with none and C with one, the result is 2. The
	 * result is cached until addDeviceGroup marks it stale.
	 */
	public int getNumberOfDeviceGroupsWithKeypads() 
	{
		if (mNumberOfDeviceGroupsWithKeypads == NEEDS_CALCULATION)
		{
			mNumberOfDeviceGroupsWithKeypads = 0;
			
			for(DeviceGroup dg : getDeviceGroups()) {
				for(Device dv : dg.getDevices()) {
					if(DeviceUtils.isKeypad(dv) && !dv.getButtons().isEmpty()){				
						mNumberOfDeviceGroupsWithKeypads++;
						break;
					}
				}
			}
		}

		return mNumberOfDeviceGroupsWithKeypads;
	}

	// Light zones might not be directly under this area
	// as area can have sub areas.
	public int getNumberOfLightsInArea() 
	{
		if (isLeafArea()) {
			return getLights().size();
		}
		
		int numberOflights = 0;
		for(Area area : getAreas())
		{
			numberOflights += area.getNumberOfLightsInArea();
		}
		return numberOflights;
	}
	
	// FanZone might not be directly under this area
	// as area can have sub areas.
	public int getNumberOfFansInArea() 
	{
		if (isLeafArea()) {
			return getFans().size();
		}
		
		int numberOfFans = 0;
		for(Area area : getAreas())
		{
			numberOfFans += area.getNumberOfFansInArea();
		}
		return numberOfFans;
	}	
	
	// MiscZone might not be directly under this area
	// as area can have sub areas.
	public int getNumberOfMiscZonesInArea() 
	{
		if (isLeafArea()) {
			return getMiscZones().size();
		}
		
		int numberOfMicsZones = 0;
		for(Area area : getAreas())
		{
			numberOfMicsZones += area.getNumberOfMiscZonesInArea();
		}
		return numberOfMicsZones;
	}

	// ShadeGroup/ShadeZone/MotorZone might not be directly under this area
	// as area can have sub areas.
	public int getNumberOfShadeCategoryObjectsInArea() {
		if (isLeafArea()) {
			
			if(isHWQS())
				return getShadeGroups().size() + getMotors().size();
			else
				return getShades().size() + getMotors().size();
		}
		
		int numberOfShadeCategoryObjs = 0;
		for(Area area : getAreas())
		{
			numberOfShadeCategoryObjs += area.getNumberOfShadeCategoryObjectsInArea();
		}
		return numberOfShadeCategoryObjs;
	}
	
	public void setScenes(List<Scene> list) {
		scenes = list;
	}
	
	public void addScene(Scene sceneObj) {
		getScenes().add(sceneObj);
	}
	
	/**
	 * Appends to the current list rather than replacing it, and getShadeGroups may first load
	 * existing groups from the database.
	 */
	public void setShadesGroups(List<ShadeGroup> shadeGroups){
		this.getShadeGroups().addAll(shadeGroups);
	}
	
	@Override
	public Integer getIntegrationId() {
		return integrationId;
	}
	
	@Override
	public void setIntegrationId(Integer integrationId) {
		this.integrationId = integrationId;
	}

	@Override
	public boolean isLeaf() {
		return isLeafArea();
	}

	@Override
	public ArrayList<AreaTreeItem> getChildren() {
		ArrayList<AreaTreeItem> list = new ArrayList<AreaTreeItem>();
		for (Area area : getAreas()) {
			list.add(area);
		}
		return list;
	}

	public boolean hasFavoriteEligibleOutputs() {
		return this.hasLights() || this.hasShadeCategoryObjects() || this.hasFans() || this.hasMiscZones();
	}
	
	@Override
	public String getUUID() {
		return UUID;
	}

	@Override
	public void setUUID(String id) {
		this.UUID = id;
	}
	
	/**
	 * When any shade group exists in this subtree, only shade groups are checked for low battery;
	 * otherwise the shade zones of all descendant leaves are checked.
	 */
	public boolean hasLowBatteryShade() {
		boolean hasLowBattery = false;
		if(hasShadeGroups())
		{
			List<ShadeGroup> shadeGrandList = getAllShadeGroups();
			for(ShadeGroup shadeGrp : shadeGrandList )
			{
				if(DeviceStatusAlertHelper.isLowBattery(shadeGrp))
				{
					hasLowBattery = true;
					break;
				}
			}
		}
		else
		{
			for (Zone shade : this.getAllShades()) {
				if (DeviceStatusAlertHelper.isLowBattery(shade)) {
					hasLowBattery = true;
					break;
				}
			}
		}
		return hasLowBattery;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((integrationId == null) ? 0 : integrationId.hashCode());
		return result;
	}

	/**
	 * Two areas with equal integration ids are equal whatever their UUIDs or names, and two areas
	 * both lacking an id are equal too; sets and contains checks rely on this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Area other = (Area) obj;
		if (integrationId == null) {
			if (other.integrationId != null)
				return false;
		} else if (!integrationId.equals(other.integrationId))
			return false;
		return true;
	}

	@Override
	public DradalorDomainObject getParentDomainObject(String parentId) {
		ProjectDaoHelper objectHelper = ProjectDaoHelper.getInstance(); 
		if (this.getParentType() == DradalorObjectType.Project) {
			return (DradalorDomainObject) objectHelper.getDaoSession().getProjectDao().load(parentId);
		}
		return (DradalorDomainObject) objectHelper.getDaoSession().getAreaDao().load(parentId);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public DradalorObjectType getParentType() {
		return parentType;
	}

	public void setParentType(DradalorObjectType parentType) {
		this.parentType = parentType;
	}
	
	public boolean isLeafArea() {
		return this.leafArea;
	}

	public void setLeafArea(boolean value) {
		this.leafArea = value;
	}

	public boolean getLeafArea() {
		return this.leafArea;
	}
	
	@Override
	public DradalorDomainObject getParent() {
		if(super.getParent() == null) {
			super.setParent(getParentDomainObject(parentID));
		}
		return super.getParent();
	}
	
	public void insert() {
		// Attaches the global session when this object has none, so a freshly built area can be
		// inserted.
		if (myDao == null) {
			__setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
		}
		/*
		 * If a row with the same UUID is already stored, merge into it and update
		 * instead of inserting again.
		 */
		Area area = myDao.load(this.UUID);
		if(area == null) {
			myDao.insert(this);
		}
		else {
			// The stored row, not this object, receives the merged values and is written back.
			area.merge(this);
			area.update();
		}
	}
	
	/**
	 * insert runs first so that daoSession is set before the transaction below uses it. Children
	 * get this area's UUID as parent id and are inserted in turn, sub-areas recursively. HVACs are
	 * not inserted themselves; only a join row linking each to this area is written. Device
	 * groups, HVACs, scenes and the zone lists are read from the fields directly, while sub-areas
	 * and shade groups go through their lazy getters.
	 */
	public void deepInsert() {
		insert();
		daoSession.runInTx(new Runnable() {
			@Override
			public void run() {
				if (!GeneralHelper.isCollectionNullOrEmpty(getAreas())) {
					for(Area area : getAreas()) {
						area.setParentID(getUUID());
						area.setParentType(DradalorObjectType.Area);
						area.deepInsert();
					}
				}
				
				if (!GeneralHelper.isCollectionNullOrEmpty(deviceGroups)) {
					for(DeviceGroup dg : deviceGroups) {
						dg.setParentId(getUUID());
						dg.deepInsert();
					}
				}
				
				if (!GeneralHelper.isCollectionNullOrEmpty(hvacs))
				{
					for(HVAC hvac : hvacs)
					{
						JoinHvacWithArea joinTable = new JoinHvacWithArea();
						joinTable.setAreaId(UUID);
						joinTable.setHvacId(hvac.getUUID());
						joinTable.insert();
					}
				}

				if (!GeneralHelper.isCollectionNullOrEmpty(getShadeGroups())) {
					// Iterates the field, which the getShadeGroups call just above may have loaded
					// from the database.
					for(ShadeGroup sg : shadeGroups) {
						sg.setParentId(getUUID());
						sg.deepInsert();
					}
				}
				
				if (!GeneralHelper.isCollectionNullOrEmpty(scenes)) {
					for(Scene scene : scenes) {
						scene.setContainerId(getUUID());
						scene.setParentType(DradalorObjectType.Area);
						scene.deepInsert();
					}
				}
				// Only a null check guards the zone lists; an empty list simply inserts nothing.
				if (lights != null) {
					for(LightZone lt : lights) {
						lt.setParentId(getUUID());
						lt.insert();
					}
				}
				if (shades != null) {
					for(ShadeZone sh : shades) {
						sh.setParentId(getUUID());
						sh.insert();
					}
				}
				if (fans != null) {
					for(FanZone fn : fans) {
						fn.setParentId(getUUID());
						fn.insert();
					}
				}
				if (miscZones != null) {
					for(MiscZone misc : miscZones) {
						misc.setParentId(getUUID());
						misc.insert();
					}
				}
				if (motors != null) {
					for(MotorZone mt : motors) {
						mt.setParentId(getUUID());
						mt.insert();
					}
				}

			}
		});
		
	}

	/**
	 * Copies only the non-null fields of the other area, except parentID, which is always
	 * overwritten even with null.
	 */
	public void merge(final Area area) 
	{
		if (area.getIntegrationId() != null) {
			this.setIntegrationId(area.getIntegrationId());
		}
		if (area.getName() != null) {
			this.setName(area.getName());
		}
		if (area.getUUID() != null)
		{
			this.setUUID(area.getUUID());
		}
		this.setParentID(area.getParentID());
		if(area.getHref() != null) {
			this.setHref(area.getHref());
		}
	}

	/**
	 * delete, refresh and update all require __setDaoSession to have supplied a DAO; a detached
	 * area throws DaoException.
	 */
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

	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}
	
	/**
	 * The next getAreas call reloads the children from the database; the other reset methods work
	 * the same way for their lists.
	 */
	public synchronized void resetAreas() {
		areas = null;
	}
	
	/**
	 * Adds to the in-memory list only, which getAreas first fills from the database if empty;
	 * nothing is persisted here.
	 */
	public void addArea(Area area) {
		if (getAreas() != null)
		{
			getAreas().add(area);
		}
		
		
	}
	
	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */

    public List<Area> getAreas() {
    	// An empty list is treated like null, so an attached area with no children queries again
    	// on each call. When detached, an empty list is stored, which still leads to a query once
    	// a session is attached.
    	if (GeneralHelper.isCollectionNullOrEmpty(areas)) 
    	{
        if (daoSession == null) {
        	AppLog.d(TAG, "Entity is detached from DAO context");
        	areas = new ArrayList<Area>();
        }
        else {

        	// The query runs outside the lock; the check is repeated inside it so that when two
        	// threads race, only the first result is stored. The other lazy getters below follow
        	// the same scheme.
        	List<Area> newAreas =  daoSession.getAreaDao()._queryArea_Areas(UUID);
        	synchronized (this) {
        		if (GeneralHelper.isCollectionNullOrEmpty(areas)) {
        			areas = new DradalorDOList<Area>(newAreas.size());
        			areas.addAll(newAreas);
        		}
        	}
        }
		}
        return areas;
    }
    
    /*************
     * Static Method
     * *************/
    public static List<Area> loadAll() {
    	// Uses the global session rather than one attached to any instance.
    	List<Area> areas = ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().loadAll();	
    	AppLog.d(TAG, " All Areas fetched from DB");
		return areas;
    }

	private List<ShadeGroup> getShadeGroups() {
		if(GeneralHelper.isCollectionNullOrEmpty(shadeGroups)) {
			if(daoSession == null) {
				AppLog.i("Entity is detached from DAO context");
				shadeGroups = new ArrayList<ShadeGroup>();
			}else {
				List<ShadeGroup> newShadeGroups = daoSession.getShadeGroupDao()._queryArea_ShadeGroups(UUID);
				synchronized(this) {
					if(GeneralHelper.isCollectionNullOrEmpty(shadeGroups)) {
						shadeGroups = new DradalorDOList<ShadeGroup>(newShadeGroups.size());
						shadeGroups.addAll(newShadeGroups);
					}
				}
			}
		}
		
		return shadeGroups;
	}
	
	public List<ShadeGroup> getAllShadeGroups() {
		
		if (isLeafArea()) {
			List<ShadeGroup> allShadeGroups = null;
			
			// A DaoException during loading is logged and null is returned, so callers of the leaf
			// case can receive null.
			try {
				allShadeGroups = getShadeGroups();
			} catch (DaoException e) {
				AppLog.e("No shade group found for area " + getUUID());
			}
			
			return allShadeGroups;
		}
		
		// Null or empty child results are skipped when gathering.
		List<ShadeGroup> allShadeGroups = new ArrayList<ShadeGroup>();
		for(Area area : getAreas())
		{
			List<ShadeGroup> shadeGroups = area.getAllShadeGroups();
			if (!GeneralHelper.isCollectionNullOrEmpty(shadeGroups))
			{
				allShadeGroups.addAll(shadeGroups);
			}
		}
		return  allShadeGroups;
		
	}
    
    public synchronized void resetShadeGroups() {
    	shadeGroups = null;
    }
    /**
     * Synchronization is used to acquire the appropriate lock for the object, but reading members of non-synchronized collection doesn't require synchronization
     */
    
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetScenes() {
        scenes = null;
    }
    public List<Scene> getScenes() {
    	if(GeneralHelper.isCollectionNullOrEmpty(scenes)) {
    		if(daoSession == null) {
    			AppLog.i("Entity is detached from DAO context");
    			scenes = new ArrayList<Scene>();
    		}else {
    			List<Scene> newScenes = daoSession.getSceneDao()._queryArea_Scenes(UUID);
                synchronized(this) {
                	if(GeneralHelper.isCollectionNullOrEmpty(scenes)) {
                		scenes = new DradalorDOList<Scene>(newScenes.size());
                		scenes.addAll(newScenes);
                	}
                }
    		}
    		
    	}
        return scenes;
    }

    @Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public String getHref() {
		return href;
	}
	
	public void setHref(String hr) {
		this.href = hr;
	}
	
	/**
	 * On HWQS systems shade groups stand for shades, otherwise shade zones do; motors are added in
	 * both cases.
	 */
	private DradalorDOList<ShadeCategoryObject> getShadeCategoryObjects() {
		DradalorDOList<ShadeCategoryObject> shadeCategoryObjects  = new DradalorDOList<ShadeCategoryObject>();

		if (isHWQS()) {
			shadeCategoryObjects.addAll(getShadeGroups());
		} else {
			shadeCategoryObjects.addAll(getShades());
		}
		shadeCategoryObjects.addAll(getMotors());
		return shadeCategoryObjects;
	}
	
	public DradalorDOList<ShadeCategoryObject> getAllShadeCategoryObjects() 
	{
		if (isLeafArea()) {
			return getShadeCategoryObjects();
		}
		
		DradalorDOList<ShadeCategoryObject> allShadeCategoryObjects = new DradalorDOList<ShadeCategoryObject>();
		for(Area area : getAreas())
		{
			allShadeCategoryObjects.addAll(area.getAllShadeCategoryObjects());
		}
		return allShadeCategoryObjects;
	}
	
	private boolean isHWQS() {
		// Depends on the current system type held by SystemManager, not on anything stored in the
		// area.
		return SystemType.HWQS == SystemManager.getInstance().safeGetCurrentSystemType();
	}
	
	
	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetHvacs() {
    	hvacs = null;
    }
    public List<HVAC> getHvacs() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(hvacs)) {
            if (daoSession == null) {
               hvacs = new ArrayList<HVAC>();
            }
            else {
	            List<HVAC> newHvacs = daoSession.getHVACDao()._queryArea_Hvacs(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(hvacs)) {
	                	hvacs = new DradalorDOList<HVAC>(newHvacs.size());
	                	hvacs.addAll(newHvacs);
	                }
	            }
            }
        }
        return hvacs;
    }
    
    
    
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetDeviceGroups() {
    	deviceGroups = null;
    }
    private List<DeviceGroup> getDeviceGroups() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(deviceGroups)) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                deviceGroups = new ArrayList<DeviceGroup>();
            }
            else {
	            List<DeviceGroup> newDeviceGroups = daoSession.getDeviceGroupDao()._queryArea_DeviceGroups(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(deviceGroups)) {
	                	deviceGroups = new DradalorDOList<DeviceGroup>(newDeviceGroups.size());
	                	deviceGroups.addAll(newDeviceGroups);
	                }
	            }
            }
        }
        return deviceGroups;
    }

    public void setDeviceGroups(DradalorDOList<DeviceGroup> deviceGroups) {
    	this.deviceGroups = deviceGroups;
    }
    
    
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetMiscZones() {
    	miscZones = null;
    }
    
	private List<MiscZone> getMiscZones() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(miscZones)) {
            if (daoSession == null) {
                miscZones = new ArrayList<MiscZone>();
            }
            else {
	            List<MiscZone> newMiscZones = daoSession.getMiscZoneDao()._queryArea_MiscZones(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(miscZones)) {
	                	miscZones = new DradalorDOList<MiscZone>(newMiscZones.size());
	                	miscZones.addAll(newMiscZones);
	                }
	            }
            }
        }
        return miscZones;
    }
	
	 /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetFans() {
    	fans = null;
    }

	private List<FanZone> getFans() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(fans)) {
            if (daoSession == null) {
                fans = new ArrayList<FanZone>();
            }
            else {
	            List<FanZone> newFans = daoSession.getFanZoneDao()._queryArea_Fans(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(fans)) {
	                	fans = new DradalorDOList<FanZone>(newFans.size());
	                	fans.addAll(newFans);
	                }
	            }
            }
        }
        return fans;
    }
    
	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetMotors() {
        motors = null;
    }

    private List<MotorZone> getMotors() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(motors)) {
            if (daoSession == null) {
                motors = new ArrayList<MotorZone>();
            }
            else {
	            List<MotorZone> newMotors = daoSession.getMotorZoneDao()._queryArea_Motors(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(motors)) {
	                	motors = new DradalorDOList<MotorZone>(newMotors.size());
	                	motors.addAll(newMotors);
	                }
	            }
            }
        }
        return motors;
    }
    

    
    
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetShades() {
        shades = null;
    }

    private List<ShadeZone> getShades() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(shades)) {
            if (daoSession == null) {
                shades = new ArrayList<ShadeZone>();
            }
            else {
	            List<ShadeZone> newShades = daoSession.getShadeZoneDao()._queryArea_Shades(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(shades)) {
	                	shades = new DradalorDOList<ShadeZone>(newShades.size());
	                	shades.addAll(newShades);
	                }
	            }
            }
        }
        return shades;
    }
    
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized void resetLights() {
        lights = null;
    }
    
	private List<LightZone> getLights() {
    	
    	
    	if(GeneralHelper.isCollectionNullOrEmpty(lights)) {
            if (daoSession == null) {
                lights = new ArrayList<LightZone>();
            }
            else {
	            List<LightZone> newLights = daoSession.getLightZoneDao()._queryArea_Lights(UUID);
	            synchronized(this) {
	                if (GeneralHelper.isCollectionNullOrEmpty(lights)) {
	                	lights = new DradalorDOList<LightZone>(newLights.size());
	                	lights.addAll(newLights);
	                }
	            }
            }
        }
        return lights;
    }

    
    public static Area loadByIntegrationId(int integrationId ) {
        Area area = null;
        try {
        	QueryBuilder<Area> queryBuilder = ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().queryBuilder();
            // The condition is built with a null placeholder and the real value is bound
            // afterwards through setParameter at index 0, the first and only parameter.
            org.greenrobot.greendao.query.WhereCondition whereCondition = AreaDao.Properties.IntegrationId
                    .eq(null);
            queryBuilder.where(whereCondition);
            // With limit 1, unique returns the first matching area or null when none matches; a
            // DaoException is logged and also yields null.
            queryBuilder.limit(1);
            org.greenrobot.greendao.query.Query<Area> query = queryBuilder.build();
            query.setParameter(0, integrationId);
            area = query.unique();
        } catch (DaoException e) {
            AppLog.e(e);
            return null;
        }

        return area;
    }
    
    /**
     * An android SQLException while loading is logged and null is returned, the same as when no
     * row has that UUID.
     */
    public static Area load(String uuid) {
        ProjectDaoHelper objectHelper = ProjectDaoHelper.getInstance();
        Area area = null;
        try {
			area = objectHelper.getDaoSession().getAreaDao().load(uuid);
		} catch (SQLException e) {
			AppLog.e(TAG, "Error while load Area from database", e);
		}
        return area;
    }

	public String getParentID() {
		return parentID;
	}

	/** called by internal mechanisms, do not call yourself. */
	 public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the area, clearing myDao as well.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAreaDao() : null;
   }

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

}
