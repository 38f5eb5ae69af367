package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.utils.SortUtils;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.DeviceGroupDao;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Persisted group of devices under an Area. Devices are loaded lazily through the DAO session and
 * kept sorted by SortUtils whenever one is added.
 */
public class DeviceGroup extends DradalorDomainObject {
	
    private Long id;
    
    private String name;
    
    private int sortOrder = 0;
    
    private String parentId;
    
    private List<Device> devices = new ArrayList<Device>();

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DeviceGroupDao myDao;

	private final static transient String TAG = "DeviceGroup";
	// KEEP FIELDS - put your custom fields here
	// KEEP FIELDS END

    public DeviceGroup() {
        super(null);
    }
    
    public DeviceGroup(DradalorDomainObject parent, String name) {
		super(parent,name);
        devices = new ArrayList<Device>();
	}
    
    public DeviceGroup(Long id, String name, int sortOrder, String parent) {
		super(name);
        devices = new ArrayList<Device>();
		this.id = id;
		this.sortOrder = sortOrder;
		this.setParentId(parent);

	}

	@Override
    public DradalorObjectType getObjectType() {
    	return DradalorObjectType.DeviceGroup;
    }
    
    public void loadAllChildObjects() {
    	for(Device device:getDevices())
    		device.loadAllChildObjects();
    }

    public void addDevice(Device device) {
        getDevices().add(device);
        SortUtils.sortDeviceList(getDevices());
    }

    /**
     * Check if any device in this group has a low battery
     */
    public boolean hasLowBatteryKeypad() {
    	for(Device device : getDevices()) {
    		if(DeviceStatusAlertHelper.isLowBattery(device)) {
    			return true;
    		}
    	}
    	return false;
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
    protected Area getParentDomainObject(String parent_ID){
    	return ProjectDaoHelper.getInstance().getDaoSession().getAreaDao().load(parent_ID);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** To-many relationship, resolved on first access (and after reset or while empty). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Device> getDevices() {
    	// Null or empty both trigger a reload, so a group with no devices queries the database on
    	// every call while attached.
    	if (GeneralHelper.isCollectionNullOrEmpty(devices)) {
	        if (daoSession == null) {
	            // Detached entity: an empty list is handed out, so adding to it never reaches the
	            // database.
	            AppLog.d(TAG,"Entity is detached from DAO context");
	            devices = new ArrayList<Device>();
	        }
	        else {
	        	
		        List<Device> devicesNew = daoSession.getDeviceDao()._queryDeviceGroup_Devices(this.getId());
		        // The query runs outside the lock. Another thread may fill the list first, and the
		        // recheck keeps its result instead of overwriting it.
		        synchronized (this) {
                    if (GeneralHelper.isCollectionNullOrEmpty(devices)) {
                        devices = devicesNew;
                    }
		        }
	        }
    	}
        
        return devices;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDevices() {
        // Null rather than an empty list, so the next getDevices call queries again.
        devices = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Attaches the project DAO session if needed. */
    public void delete() {
        // Unlike refresh, delete and update attach the project session themselves instead of
        // throwing when detached.
        if (myDao == null) {
        	setupDaoSession();
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Attaches the project DAO session if needed. */
    public void update() {
    	if (myDao == null) 
    		setupDaoSession();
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

	public String getParentId() {
		return this.parentId;
	}

	@Override
	public Area getParent(){
    	return (Area)super.getParent();
    }

    public void setParentId(String parentId) {
        // An already set parent is kept, so only the id changes here. The parent object is looked
        // up only the first time.
        if(getParent() == null){
            setParent(getParentDomainObject(parentId));
        }
        this.parentId = parentId;
    }

	/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDeviceGroupDao() : null;
    }

    // KEEP METHODS - put your custom methods here
    
    private void setupDaoSession(){
    	this.__setDaoSession( ProjectDaoHelper.getInstance().getDaoSession());
    }
    
	public void insert() throws DaoException{
    	if (myDao == null) 
    		setupDaoSession();
       // Upsert keyed on id: an existing row takes this object's name and sort order through merge
       // and is updated. All other fields of this object are dropped.
       DeviceGroup member = myDao.load(this.getId());
       AppLog.i(TAG,"Device Group Entry inserted "+this.getId() );
       if(member == null){
    	   myDao.insert(this);
    	   AppLog.i(TAG,"Device Group Entry inserted "+this.id );
       }
       else{
    	   member.merge(this);
    	   member.update();
    	   AppLog.i(TAG,"Device Group Entry updated "+this.id );
       }
	}
    
	public void deepInsert() throws DaoException{
    	if (myDao == null) 
    		setupDaoSession();
    	// Runs in one transaction, so a failing device insert rolls back the group and the devices
    	// before it.
    	daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                insert();
                // Reads the field directly, so devices not yet loaded from the database are not
                // reinserted.
                if (devices != null) {
                    for (Device device : devices) {
                        // The device's parent id is overwritten with this group's id before the
                        // device is inserted.
                        device.setParentId(getId());
                        device.deepInsert();
                    }
                }
            }
    	});
	}

	private void merge(DradalorDomainObject associatedZone) {
    	// A null name leaves the stored name in place, but sort order is always copied, including
    	// 0.
    	if(associatedZone.getName() != null)
    		this.setName(associatedZone.getName());
    	
    	this.setSortOrder(associatedZone.getSortOrder());
    	
    }

	public static List<DeviceGroup> loadAll() {
		List<DeviceGroup> areaList = ProjectDaoHelper.getInstance().getDaoSession().getDeviceGroupDao().loadAll();
        AppLog.d("", " All HVAC fetched from DB");
        return areaList;
        
	}

	// KEEP METHODS END
    
}
