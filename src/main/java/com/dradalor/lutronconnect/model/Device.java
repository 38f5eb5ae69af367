package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.DeviceDao;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.notifications.AlertCategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Device belonging to a device group, with its buttons
 */
public class Device extends DradalorSecurityObject implements IBatteryPowered {

	private static final String TAG = "Device";

	/** Database ID of the parent device group **/
	private Long parentId;

	/**
	 * lazy initialization
	 */
	private List<Button> buttons;

	// Store the pointer to the database in the object, to ensure that two objects representing the same row
	// also reference the same object in memory.
	private transient DeviceDao myDao;

	private DradalorConstant.DeviceTypes deviceType;
	private String name;

	/**
	 * Integration ID for the device
	 **/
	private Integer integrationId;
	private int gangPosition;
	private boolean isDeviceTweakable;

	private String UUID;

	private transient ButtonsList mValidComponentIdButtons;

	private transient DeviceFamily mDeviceFamily = DeviceFamily.UNKNOWN;
	private transient DeviceStatusCommandConstants.DeviceStatus mStatus = DeviceStatusCommandConstants.DeviceStatus.GOOD;
	private transient String mObjectId;
	private int sortOrder;

	private transient DaoSession daoSession;

	/**
	 * Used to create device with default sort order
	 */
	public Device() {
		super("");
		buttons = new ButtonsList();
		deviceType = DradalorConstant.DeviceTypes.UNKNOWN;
		// Buttons with valid component IDs are cached in this list and filled lazily by
		// getValidComponentButtons.
		mValidComponentIdButtons = new ButtonsList();
		mObjectId = "";
		this.sortOrder = 0;
	}

	/**
	 * Device constructor
	 * 
	 * @param parent
	 * @param name
	 */
	public Device(final DradalorDomainObject parent, final String name) {
		super(parent, name);
		this.name = name;
		buttons = new ButtonsList();
		deviceType = DradalorConstant.DeviceTypes.UNKNOWN;
		mValidComponentIdButtons = new ButtonsList();
		mObjectId = "";
		this.sortOrder = 0;
	}


	/**
	 * Parameterized constructor to set data from the database
	 * @param integrationId
	 * @param gangPosition
	 * @param parentId
	 */
	public Device(final Integer integrationId, final DradalorConstant.DeviceTypes deviceType, final int gangPosition, final Long parentId, final boolean isDeviceTweakable, final String UUID, final String name, final int sortOrder) {
		// The database constructor sets the device type through its setter so the family is
		// derived, and the parent ID through its setter so the parent group is loaded.
		super(name);
		this.integrationId = integrationId;
		this.gangPosition = gangPosition;
		this.isDeviceTweakable = isDeviceTweakable;
		mValidComponentIdButtons = new ButtonsList();
		this.UUID = UUID;
		this.sortOrder = sortOrder;
		setDeviceType(deviceType);
		setParentId(parentId);
	}

	@Override
	public DradalorObjectType getObjectType() {
		return DradalorObjectType.Device;
	}

	public void loadAllChildObjects() {
		for (Button button : getButtons())
			button.loadAllChildObjects();

		getValidComponentButtons();
	}

	@Override
	public Integer getIntegrationId()
	{
		return integrationId;
	}

	public DeviceFamily getDeviceFamily() {
		// The field starts as UNKNOWN and setDeviceType always sets it, so a null here comes only
		// from a null family result.
		if (mDeviceFamily == null)
			setDeviceFamily();
		return mDeviceFamily;
	}

	@Override
	public void setIntegrationId(Integer integrationID) {
		integrationId = integrationID;
	}

	@Override
	public void setObjectId(String objectId) {
		mObjectId = objectId;
	}

	public DradalorConstant.DeviceTypes getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(final DradalorConstant.DeviceTypes inType) {
		deviceType = inType;
		setDeviceFamily();
	}

	/**
	 * Sets the device family from the device type
	 */
	private void setDeviceFamily() {
		mDeviceFamily = DeviceUtils.getDeviceFamily(deviceType);
	}

	public void setGangPosition(final int gangPosition) {
		this.gangPosition = gangPosition;
	}

	public int getGangPosition() {
		return gangPosition;
	}

	/**
	 * Add a button in the buttons list
	 * 
	 * @param button Button object
	 */
	public void addButton(final Button button) {
		getButtons().add(button);
	}

	/**
	 * Set whether the device is tweakable (ie. has button names)
	 * @param isDeviceTweakable
	 */
	public void setIsDeviceTweakable(boolean isDeviceTweakable)
	{
		this.isDeviceTweakable = isDeviceTweakable;
	}

	/**
	 * Returns whether the device is tweakable
	 * @return
	 */
	public boolean isDeviceTweakable()
	{
		// Tweakable if it has child buttons that are tweakable for supported devices
		boolean isDeviceOrChildButtonNameTweakable = false;
		for (Button childButton : getButtons()) {
			if (childButton.isButtonTweakable())
			{
				isDeviceOrChildButtonNameTweakable = true;
				break;
			}
		}
		// Tweakable when the stored flag is set, or when any child button is tweakable and keypad
		// builder is supported.
		isDeviceOrChildButtonNameTweakable = (isDeviceTweakable || (isDeviceOrChildButtonNameTweakable && CompatibilityManager.isKeypadBuilderSupported()));
		return isDeviceOrChildButtonNameTweakable;
	}

	@Override
	protected String getSecurityModeQueryCommand()
	{
		// Query text built from the integration ID, e.g. ID 12 gives "?DEVICE,12,0,1".
		return "?DEVICE," + getIntegrationId() + ",0,1";
	}

	/**
	 * Retrieve the buttons in this device which have
	 * a valid component id for the device type
	 * @return ButtonList
	 */
	public ButtonsList getValidComponentButtons() {
		// The cache is rebuilt only while empty, so buttons added after the first non-empty fill
		// are not picked up; a device with no valid buttons rescans on every call.
		if (GeneralHelper.isCollectionNullOrEmpty(mValidComponentIdButtons)) {
            if (null == mValidComponentIdButtons)
            {
                mValidComponentIdButtons = new ButtonsList();
            }

			for (Button button : getButtons()) {
				if (button.hasValidComponentId(getDeviceType())) {
					mValidComponentIdButtons.add(button);
				}
			}
		}
		return mValidComponentIdButtons;
	}

	@Override
	public DeviceStatusCommandConstants.DeviceStatus getBatteryStatus() {
		return mStatus;
	}

	@Override
	public void setBatteryStatus(DeviceStatusCommandConstants.DeviceStatus status) {
		mStatus = status;
	}

	@Override
	public String getAreaName() {
		// Assumes the parent is a device group whose parent is the area; a missing parent throws
		// NullPointerException.
		return getParent().getParent().getName();
	}

	@Override
	public String getDeviceName() {
		return getParent().getName();
	}

	@Override
	public String typeOfCategoryAsString() {
		return AlertCategoryHelper.getAlertCategoryName(deviceType);
	}

	@Override
	public String getUniqueId() {
		if (StringUtils.isEmpty(mObjectId)) {
			// With no object ID the integration ID is used; Integer.toString on a null integration
			// ID throws NullPointerException.
			return Integer.toString(getIntegrationId());
		} else {
			return mObjectId;
		}
	}

	@Override
	public String getUUID() {
		return UUID;
	}

	@Override
	public void setUUID(final String UUID) {
		this.UUID = UUID;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(final int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Retrieves a parent device group from the database 
	 * @param id Parent group id
	 * @return
	 */
	@Override
	protected DradalorDomainObject getParentDomainObject(final String id) {
		return ProjectDaoHelper.getInstance().getDaoSession()
				.getDeviceGroupDao().load(Long.parseLong(id));
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(final Long parentId) {
		if(getParent() == null) {
			// The parent group is loaded only if none is set; the ID is parsed from its string
			// form, so a null parent ID gives "null" and parseLong throws.
			final DradalorDomainObject parent = getParentDomainObject(""+parentId);
			setParent(parent);
		}
		this.parentId = parentId;
	} 

	/** Refreshes this entity from the database using a fresh query: all property values will be updated if changed externally.
	* forces a reload of the entity in the current database session and thus updates the property values
     */
	public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
	
    /** Convenient call for {@link AbstractDao#update(Object)} on the entity's DAO. */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#delete(Object)} on the entity's DAO. */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetButtons() {
		buttons = null;
	}

	public List<Button> getButtons() {
		// An empty list is treated like an unloaded one, so a device with no buttons queries the
		// database on every call.
		if (GeneralHelper.isCollectionNullOrEmpty(buttons)) {
			if (daoSession == null) {
				AppLog.d(TAG, "Entity is detached from DAO context");
				buttons = new ArrayList<>();
            } else {
				List<Button> buttonList = daoSession.getButtonDao()._queryDevice_Buttons(getUUID());
				// The query runs outside the lock; the recheck stops a list set by another thread
				// in the meantime from being overwritten.
				synchronized (this) {
					if(GeneralHelper.isCollectionNullOrEmpty(buttons)) {
						buttons = buttonList;
					}
				}
			}
		}
		return buttons;
	}

	private void setupDaoSession(){
		__setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
	}

	/**
	 * Inserts objects into the database
	 **/
	public void insert() throws DaoException {
		if (myDao == null) {
			// Attaches this entity to the current project session so myDao is set before it is
			// used.
			setupDaoSession();
		}
		// Upsert keyed on UUID: a new row is inserted, otherwise the stored row takes this
		// object's values and is updated.
		final Device dbDevice = myDao.load(getUUID());

		if (dbDevice == null) {
			myDao.insert(this);
			AppLog.i(TAG, "Device Entry inserted " + getUUID());
		} else {
			dbDevice.merge(this);
			dbDevice.update();
			AppLog.i(TAG, "Device Entry updated " + getUUID());
		}
		
	}

	/**
	 * Inserts objects into the database. Affecting any related records.
	 **/
	public void deepInsert() throws DaoException {
		insert();
		if (buttons != null) {
			for (final Button button : buttons) {
				// Each button is linked to this device by UUID before it is stored.
				button.setParentId(getUUID());
				button.deepInsert();
			}
		}

	}

	/**
	 * The argument is the object whose values are copied in; a null name or device type leaves the
	 * current one unchanged.
	 */
	private void merge(final Device dbDevice) {

		// Merge non-null name and device type
		if (null != dbDevice.getName())
		{
			setName(dbDevice.getName());
		}

		if (null != dbDevice.getDeviceType())
		{
			setDeviceType(dbDevice.getDeviceType());
		}

		// Merge remaining values
		setIntegrationId(dbDevice.getIntegrationId());
		setGangPosition(dbDevice.getGangPosition());
		setSortOrder(dbDevice.getSortOrder());

		setSortOrder(dbDevice.getSortOrder());
		setIsDeviceTweakable(dbDevice.isDeviceTweakable());
	}
	
	/**
	 * Loads Device from DB from the integrationId
	 * @param integrationId
	 * @return
	 */
	public static Device loadByIntegrationId(int integrationId) {
		QueryBuilder<Device> queryBuilder = ProjectDaoHelper
				.getInstance().getDaoSession().getDeviceDao()
				.queryBuilder();
		// The null is a placeholder for the parameter that setParameter fills below.
		queryBuilder.where(DeviceDao.Properties.IntegrationId.eq(null));
		queryBuilder.limit(1);
		Query<Device> filterQuery = queryBuilder.build();
		filterQuery.setParameter(0, integrationId);
		return filterQuery.unique();
	}

    public boolean getIsDeviceTweakable() {
        return isDeviceTweakable;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; refresh, update and delete then throw DaoException.
        myDao = daoSession != null ? daoSession.getDeviceDao() : null;
    }
}
