package com.dradalor.lutronconnect.notifications;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.DeviceStatusAlertDao;
import com.dradalor.lutronconnect.model.IBatteryPowered;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.joda.time.DateTime;

/**
 * DeviceStatusAlert is a class that holds relevant information to represent an alert to the user
 * that a device is reporting something noteworthy that has occurred.  These alerts can be
 * added as a new alert or updated as a repeat/same alert occurances
 */
public class DeviceStatusAlert extends AlertBase {

    /**
     * Persisted greenDAO entity keyed by uniqueDeviceId, so each device keeps at most one alert
     * row.
     */
    private static final String TAG = "DeviceStatusAlert";

    private String uniqueDeviceId;
    private DeviceStatusCommandConstants.DeviceStatus deviceStatus;
    private String deviceParentArea;
    private String deviceName;
    private String categoryType;
    private DateTime reportedTime;
    private boolean isNew;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNew() {
        return this.isNew;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIsNew(final boolean isNew) {
        // The assignment is skipped when the value is unchanged.
        if (this.isNew != isNew) {
            this.isNew = isNew;
        }
    }

    public String getUniqueDeviceId() {
        return this.uniqueDeviceId;
    }

    public DeviceStatusCommandConstants.DeviceStatus getDeviceStatus() {
        return this.deviceStatus;
    }

    public void setDeviceStatus(final DeviceStatusCommandConstants.DeviceStatus status) {
        this.deviceStatus = status;
    }

    public String getDeviceParentArea() {
        return this.deviceParentArea;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(final String name) {
        this.deviceName = name;
    }

    public String getCategoryType() {
        return this.categoryType;
    }

    public void setCategoryType(final String categoryType) {
        this.categoryType = categoryType;
    }

    public DateTime getReportedTime() {
        return reportedTime;
    }

    public void setReportedTime(final DateTime reportedTime) {
        this.reportedTime = reportedTime;
    }

    /**
     * Constructor to create DeviceStatusAlert object with the given data
     *
     * @param uniqueDeviceId  The unique ID of the device that will represent
     * @param deviceStatus    The device's current status that it is reporting
     * @param deviceArea      The name of the deviceArea in the device represents
     * @param deviceName      The text name of the device the alert represents
     * @param categoryType    The category of device this represents
     * @param reportedTime The time reported for this device alert
     */
    public DeviceStatusAlert(final String uniqueDeviceId, final DeviceStatusCommandConstants.DeviceStatus deviceStatus,
                             final String deviceArea, final String deviceName,
                             final String categoryType, final DateTime reportedTime) {
        this.uniqueDeviceId = uniqueDeviceId;
        this.deviceStatus = deviceStatus;
        this.deviceParentArea = deviceArea;
        this.deviceName = deviceName;
        this.categoryType = categoryType;
        this.reportedTime = reportedTime;
    }

    /**
     * Constructor to set up the DeviceStatusAlert with a IBatteryPowered interface
     *
     * @param batteryDevice The battery powered device to reference for the DeviceStatusAlert
     * @param reportedTime The time reported for this device alert
     */
    public DeviceStatusAlert(final IBatteryPowered batteryDevice, final DateTime reportedTime) {
        this.uniqueDeviceId = batteryDevice.getUniqueId();
        this.deviceStatus = batteryDevice.getBatteryStatus();
        this.deviceParentArea = batteryDevice.getAreaName();
        this.deviceName = batteryDevice.getDeviceName();
        this.categoryType = batteryDevice.typeOfCategoryAsString();
        this.reportedTime = reportedTime;
    }

    /**
     * Constructor to fill out an instantiated DeviceStatusAlert object with data points needed.
     *
     * @param uniqueDeviceId  The unique ID of the device that will represent
     * @param categoryType    The category of device this represents
     * @param deviceStatus    The device's current status that it is reporting
     * @param deviceParentArea      The name of the deviceArea in the device represents
     * @param deviceName      The text name of the device the alert represents
     * @param reportedTime       The reported time that should represent the alert
     * @param isNew           Represents if this is a new device alert
     */
    public DeviceStatusAlert(final String uniqueDeviceId, final String categoryType,
                             final DeviceStatusCommandConstants.DeviceStatus deviceStatus, final String deviceParentArea,
                             final String deviceName, final DateTime reportedTime, final boolean isNew ) {
        this.uniqueDeviceId = uniqueDeviceId;
        this.categoryType = categoryType;
        this.deviceStatus = deviceStatus;
        this.deviceParentArea = deviceParentArea;
        this.deviceName = deviceName;
        this.reportedTime = reportedTime;
        this.isNew = isNew;
    }

    /**
     * Constructor to create DeviceStatusAlert object without any data in it, need to be set before using it.
     */
    public DeviceStatusAlert() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        // Throws NullPointerException if no status has been set.
        return this.getDeviceStatus().toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayText() {
        return this.deviceName + " | " + this.deviceParentArea;
    }

    /**
     * Method to change time reported from DateTime to time string
     *
     * @return String that represents the date and time of last report
     */
    public String getDisplayTime() {
        // Throws NullPointerException if reportedTime is null.
        return this.reportedTime.toString(DeviceStatusUpdateEvent.DISPLAYED_DATE_TIME_FORMATTER);
    }

    /**
     * @return true , if is a new alert
     */
    public boolean getIsNew() {
        return isNew;
    }


    /**
     * Setter for parent area name.
     *
     * @param parentAreaName name of the device's parent area
     */
    public void setDeviceParentArea(final String parentAreaName) {
        this.deviceParentArea = parentAreaName;
    }


    /**
     * Setter for device id.
     *
     * @param uniqueDeviceId unique ID of the device
     */
    public void setUniqueDeviceId(final String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    /** Used by the greenDAO-generated DeviceStatusAlertDao */
    private transient DeviceStatusAlertDao myDao;

    /** Used by the greenDAO-generated DeviceStatusAlertDao */
    private transient DaoSession daoSession;

    /**
     * Stores/updates device state entry in local DB.
     * Checks for existing entry with get and if found, calls update is invoked else insert is.
     * @return true if added/updated, false in case something goes wrong
     * @throws DaoException
     */
    public boolean insert() throws DaoException {
        // The DAO is bound lazily, so an alert built with a constructor can be saved directly.
        if (myDao == null) {
            setupDaoSession();
        }

        boolean insertUpdateSuccess = false;
        // Loading by device ID means a repeat alert for the same device updates the existing row
        // instead of adding a second one.
        DeviceStatusAlert alertTemp = myDao.load(getUniqueDeviceId());
        if (alertTemp == null) {
            // An insert counts as successful when the returned row ID is -1 or greater.
            insertUpdateSuccess = myDao.insert(this) > -1;
            AppLog.i(TAG, "PresetAssignment Entry inserted " + getUniqueDeviceId());
        } else {
            // The incoming alert's non-null fields are copied onto the stored one, and the stored
            // row is then written back.
            alertTemp.merge(this);
            insertUpdateSuccess = alertTemp.update();
            AppLog.i(TAG, "PresetAssignment Entry updated " + getUniqueDeviceId());
        }
        return insertUpdateSuccess;
    }

    /** used for active-entity operations */
    public boolean update() {
        if (myDao == null) {
            setupDaoSession();
        }
        myDao.update(this);
        return true;
    }

    /**
     * Copies the non-null values of the given alert into this one.
     *
     * @param devicePresetAssignment alert to copy values from
     */
    private void merge(DeviceStatusAlert devicePresetAssignment) {
        if (devicePresetAssignment.getCategoryType() != null) {
            this.setCategoryType(devicePresetAssignment.getCategoryType());
        }

        if (devicePresetAssignment.getDeviceName() != null) {
            this.setDeviceName(devicePresetAssignment.getDeviceName());
        }

        if (devicePresetAssignment.getDeviceParentArea() != null) {
            this.setDeviceParentArea(devicePresetAssignment.getDeviceParentArea());
        }

        if (devicePresetAssignment.getDeviceStatus() != null) {
            this.setDeviceStatus(devicePresetAssignment.getDeviceStatus());
        }

        if (devicePresetAssignment.getReportedTime() != null) {
            this.setReportedTime(devicePresetAssignment.getReportedTime());
        }

        // isNew is copied even when unchanged, so an incoming alert's false value clears the
        // stored new flag.
        this.setIsNew(devicePresetAssignment.getIsNew());

        // The ID is copied unconditionally; it equals the loaded key because the row was loaded by
        // it.
        this.setUniqueDeviceId(devicePresetAssignment.getUniqueDeviceId());
    }

    /**
     * Convenient method for linked entities. Reloads this object from the database.
     */
    public void refresh() {
        // refresh and delete, unlike insert and update, do not bind a DAO themselves; the entity
        // must already be attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient method for linked entities. Deletes this object from the database even though
     * object may remain in memory
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }


    /**
     * All rows with the given device IDs are deleted in one transaction.
     */
    public static void deleteByKey(final Iterable<String> iterable) {
        ProjectDaoHelper.getInstance().getDaoSession().getDeviceStatusAlertDao().deleteByKeyInTx(iterable);
    }

    /**
     * Private method to set up the DAO
     */
    private void setupDaoSession() {
        /* Setting up connection with greenDAO */
        final DaoSession session = ProjectDaoHelper.getInstance().getDaoSession();
        __setDaoSession(session);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, and later refresh or delete calls then throw.
        myDao = daoSession != null ? daoSession.getDeviceStatusAlertDao() : null;
    }

    /**
     * Get all the device status alert objects saved in the database
     *
     * @return List of DeviceStatusAlerts from the database
     */
    public static List<DeviceStatusAlert> loadAll() {
        final List<DeviceStatusAlert> deviceStatusAlerts =
                ProjectDaoHelper.getInstance().getDaoSession().getDeviceStatusAlertDao().loadAll();
        AppLog.d(TAG, " All Device Alerts fetched from DB");
        return deviceStatusAlerts;
    }
}
