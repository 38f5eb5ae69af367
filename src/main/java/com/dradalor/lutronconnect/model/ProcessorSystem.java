/*
 * Holds the settings and state for one processor system: connection details, identity values,
 * remote-access credentials, saved navigation positions, display preferences and an in-memory list
 * of alert helpers. Most members are plain accessors. A few setters change their input: setUrl
 * tries to strip leading zeros, and setSystemImagePath replaces null with a generated photo path.
 * Identity rests on mID alone, because equals, hashCode and getFileName all derive from it, so
 * changing the ID while the object sits in a hash-based collection breaks lookups there.
 * Remote-access checks come from the credential list and the application mode.
 */
package com.dradalor.lutronconnect.model;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.ThemeEnum;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.notifications.IAlertHelper;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.uicomponents.enums.ThemeAccentColorEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProcessorSystem {
    private static final String XML_FILE_SUFFIX = ".xml";

    /**
     * Stays null until setMQTTCredentials is called; hasRemoteAccess treats a null or empty list
     * as no remote access.
     */
    private List<RemoteCredentialModel> mMqttCredentials;
    private boolean mIsWiped;
    private int mID;
    private String mName;
    private String mExportDateAndTime;
    private SystemType mSystemType;
    private String mUrl;
    private int mTelnetPort;
    private int mXMLDownloadPort;
    /**
     * Page numbers start at 0 and object types start at Unknown until a favorite or last-viewed
     * object is saved.
     */
    private int mFavoriteObjectPageNum = 0;
    /**
     * Written by setFavoriteObjectPath and read by getFavoriteKeypadPath; no setter has the
     * matching name.
     */
    private String mFavoriteKeypadPath;
    private DradalorObjectType mFavoriteObjectType = DradalorObjectType.Unknown;
    private String mLastStatePath;
    private DradalorObjectType mLastStateObjectType = DradalorObjectType.Unknown;
    private int mLastStateObjectPageNum = 0;
    private String mTelnetUsername;
    private String mTelnetPassword;
    private int mAlarmDotComDeviceId;
    private int mAlarmDotComCustomerId;
    private int mCommMode;
    private String mSerialNumber;
    private String mGuid;
    private int mDemoID;
    private List<DradalorDomainObject> mFavoriteZones;
    private String mSystemImagePath;
    private boolean mHideSystemImage;
    private boolean mShowEnergySection;
    private String mMacAddress;
    private String mUserID;
    private boolean mSortEventsByTime;
    private boolean mSortDevicesAlphabetically = false;
    private boolean mDeviceListFlat;
    /**
     * Boxed on purpose: the constructor sets it to null so that "not chosen yet" differs from true
     * and false, and a caller that unboxes the getter's null result throws NullPointerException.
     */
    private Boolean mHomeStatusOrientationVertical;
    private boolean mHomeScreenCollapsed;
    /**
     * Must not be null, because getRawData calls name() on this and on the accent color.
     */
    private ThemeEnum mTheme;
    private ThemeAccentColorEnum mThemeAccentColor;
    private String mLogsToken;
    private long mLogsTokenTimestamp;

    /**
     * Name starts as "" so getDisplayName shows the localized default name until a real name is
     * set; fields not set here keep Java defaults (0, false, null).
     */
    public ProcessorSystem() {
        mIsWiped = false;
        mSortEventsByTime = true;
        mTheme = ThemeEnum.WhiteTheme;
        mThemeAccentColor = ThemeAccentColorEnum.SkyBlue;
        mName = "";
        mHomeStatusOrientationVertical = null;
        mHomeScreenCollapsed = false;
    }

    public int getID() {
        return mID;
    }

    public void setID(int iD) {
        mID = iD;
    }

    public String getName() {
        return mName;
    }

    /**
     * Falls back to the default_system_name resource for both null and "", while getName and
     * toString keep returning the raw value.
     */
    public String getDisplayName(final Context context){
        if(CommonUtils.isNullOrEmpty(mName)){
            return context.getString(R.string.default_system_name);
        }else {
            return mName;
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public SystemType getSystemType() {
        return mSystemType;
    }

    public void setSystemType(SystemType systemType) {
        mSystemType = systemType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        // The raw URL is stored first so that, if cleaning throws NumberFormatException, the
        // uncleaned value stays in place; on success it is replaced by the cleaned string.
        mUrl = url;
        try {
            mUrl = GeneralHelper.cleanLeadingZeroesFromURL(url);
        } catch (NumberFormatException e) {
            // if not a format we can clean up, just leave it.
        }
    }

    public String getTelnetPassword() {
        return mTelnetPassword;
    }

    public void setTelnetPassword(String telnetPassword) {
        mTelnetPassword = telnetPassword;
    }

    public String getTelnetUsername() {
        return mTelnetUsername;
    }

    public void setTelnetUsername(String telnetUsername) {
        mTelnetUsername = telnetUsername;
    }

    public int getTelnetPort() {
        return mTelnetPort;
    }

    public int getXMLDownloadPort() {
        return mXMLDownloadPort;
    }

    public void setXMLDownloadPort(int xMLDownloadPort) {
        mXMLDownloadPort = xMLDownloadPort;
    }

    public void setTelnetPort(int telnetPort) {
        mTelnetPort = telnetPort;
    }

    public String getFavoriteKeypadPath() {
        return mFavoriteKeypadPath;
    }

    /**
     * Writes the same field that getFavoriteKeypadPath reads.
     */
    public void setFavoriteObjectPath(String favoriteObjectPath) {
        mFavoriteKeypadPath = favoriteObjectPath;
    }

    public int getFavoriteObjectPageNum() {
        return mFavoriteObjectPageNum;
    }

    public void setFavoriteObjectPageNum(int pageNum) {
        mFavoriteObjectPageNum = pageNum;
    }

    public DradalorObjectType getFavoriteObjectType() {
        return mFavoriteObjectType;
    }

    public void setFavoriteObjectType(DradalorObjectType favoriteObjectType) {
        mFavoriteObjectType = favoriteObjectType;
    }

    public String getLastStatePath() {
        // The last-state accessors log each read and write at debug level, so these paths show up
        // in debug logs.
        AppLog.d("ProcessorSystem getLastStatePath: " + mLastStatePath);
        return mLastStatePath;
    }

    public void setLastStatePath(String lastStatePath) {
        AppLog.d("ProcessorSystem setLastStatePath: " + lastStatePath);
        mLastStatePath = lastStatePath;
    }

    public DradalorObjectType getLastStateObjectType() {
        AppLog.d("ProcessorSystem getLastStatePath: " + mLastStateObjectType);
        return mLastStateObjectType;
    }

    public void setLastStateObjectType(DradalorObjectType lastStateObjectType) {
        AppLog.d("ProcessorSystem setLastStateObjectType: " + lastStateObjectType);
        mLastStateObjectType = lastStateObjectType;
    }

    public void setLastStateObjectPageNum(int lastStateObjectPageNum) {
        mLastStateObjectPageNum = lastStateObjectPageNum;
    }

    public int getLastStateObjectPageNum() {
        return mLastStateObjectPageNum;
    }

    public String getFileName() {
        // The file name comes only from the ID, for example ID 7 gives "7.xml", so two systems
        // with the same ID map to the same file.
        return getID() + XML_FILE_SUFFIX;
    }

    public String getExportDateAndTime() {
        return mExportDateAndTime;
    }

    public void setExportDateAndTime(String exportDateAndTime) {
        mExportDateAndTime = exportDateAndTime;
    }

    public void setCloudDeviceId(int deviceId) {
        mAlarmDotComDeviceId = deviceId;
    }

    public int getCloudDeviceId() {
        return mAlarmDotComDeviceId;
    }

    public void setCloudCustomerId(int cid) {
        mAlarmDotComCustomerId = cid;
    }

    public int getCloudCustomerId() {
        return mAlarmDotComCustomerId;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public int getDemoID() {
        return mDemoID;
    }

    public void setDemoID(int mDemoID) {
        this.mDemoID = mDemoID;
    }

    public int getCommMode() {
        return mCommMode;
    }

    public void setCommMode(int mCommMode) {
        this.mCommMode = mCommMode;
    }

    public void setFavoriteZones(List<DradalorDomainObject> zones) {
        mFavoriteZones = zones;
    }

    public List<DradalorDomainObject> getFavoriteZones() {
        return mFavoriteZones;
    }

    public void setSystemImagePath(String systemImagePath) {
        // A null argument is never stored; a path from GeneralHelper.getNextAvailablePhotoPath()
        // is used instead, while the field itself stays null until this setter is first called.
        mSystemImagePath = systemImagePath == null ? GeneralHelper.getNextAvailablePhotoPath() : systemImagePath;
    }

    public String getSystemImagePath() {
        return mSystemImagePath;
    }

    public boolean isHiddenSystemImage() {
        return mHideSystemImage;
    }

    public void setHideSystemImage(boolean hideSystemImage) {
        this.mHideSystemImage = hideSystemImage;
    }

    public boolean shouldShowEnergySection() {
        return mShowEnergySection;
    }

    public void setShowEnergySection(boolean mShowEnergySection) {
        this.mShowEnergySection = mShowEnergySection;
    }

    @Override
    public String toString() {
        // Returns the raw name, which may be "" or null, unlike getDisplayName.
        return mName;
    }

    public String getRawData() {
        // Joins the fields with ", " in a fixed order, and null fields print as "null". It leaves
        // out the telnet password, MQTT credentials, MAC address, user ID, logs token and
        // timestamp, demo ID, wipe flag, sort and list-layout flags, favorite zones and alerts.
        return mID
                + ", " + mName
                + ", " + mUrl
                + ", " + mTelnetPort
                + ", " + mXMLDownloadPort
                + ", " + mTelnetUsername
                + ", " + mExportDateAndTime
                + ", " + mSystemType
                + ", " + mFavoriteKeypadPath
                + ", " + mFavoriteObjectType
                + ", " + mFavoriteObjectPageNum
                + ", " + mLastStatePath
                + ", " + mLastStateObjectType
                + ", " + mLastStateObjectPageNum
                + ", " + mAlarmDotComCustomerId
                + ", " + mAlarmDotComDeviceId
                + ", " + mCommMode
                + ", " + mSerialNumber
                + ", " + mGuid
                + ", " + mSystemImagePath
                + ", " + mHideSystemImage
                + ", " + mShowEnergySection
                + ", " + mHomeStatusOrientationVertical
                + ", " + mHomeScreenCollapsed
                + ", " + mTheme.name()
                + ", " + mThemeAccentColor.name();
    }

    public List<RemoteCredentialModel> getMqttCredentials() {
        // Returns the same list reference that setMQTTCredentials stored, so changes made through
        // it change this system's credentials.
        return mMqttCredentials;
    }

    public boolean hasRemoteAccess() {
        // Negates CommonUtils.isNullOrEmpty on the credential list.
        return !CommonUtils.isNullOrEmpty(mMqttCredentials);
    }

    public boolean shouldTryRemotePairing(){
        // True only when the app is in remote-account mode and this system has no credentials yet.
        return ApplicationModeHelper.isRemoteAccountMode() && !hasRemoteAccess();
    }

    public void setMQTTCredentials(final List<RemoteCredentialModel> mqttCredentials) {
        mMqttCredentials = mqttCredentials;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(final String macAddress) {
        mMacAddress = macAddress;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    /**
     * Not included in getRawData; it is created lazily by getAlerts.
     */
    private List<IAlertHelper> mAlerts;

    /**
     * The synchronized keyword guards only the lazy creation; the returned ArrayList is shared,
     * and the add, clear and iteration in the methods below run outside this lock.
     */
    public synchronized List<IAlertHelper> getAlerts(){
        if(mAlerts == null){
            mAlerts = new ArrayList<>();
        }
        return mAlerts;
    }

    /**
     * Linear search that returns the first helper whose tag equals the argument, or null if none
     * matches.
     */
    public IAlertHelper getAlertHelperFromTag(final String tag){
        //do a search to see if a notification already is in the Alert list
        for(IAlertHelper alertHelper : getAlerts()){
            if(alertHelper.getTag().equals(tag)){
                return alertHelper;
            }
        }
        return null;
    }

    public void addAlertHelper(final IAlertHelper alertHelper){
        // No check for duplicate tags, so the same tag can be added twice and
        // getAlertHelperFromTag then returns the earlier one.
        getAlerts().add(alertHelper);
    }

    public void clearAlerts(){
        getAlerts().clear();
    }

    public boolean hasAlerts(){
        return !getAlerts().isEmpty();
    }

    public boolean isWiped() {
        return mIsWiped;
    }

    public void setIsWiped(boolean wiped) {
        mIsWiped = wiped;
    }

    public boolean isDeviceListFlat() {
        return mDeviceListFlat;
    }

    public void setDeviceListFlat(boolean deviceListFlat) {
        mDeviceListFlat = deviceListFlat;
    }

    public boolean isSortDevicesAlphabetically() {
        return mSortDevicesAlphabetically;
    }

    public void setSortDevicesAlphabetically(boolean sortDevicesAlphabetically) {
        mSortDevicesAlphabetically = sortDevicesAlphabetically;
    }

    public boolean isSortEventsByTime() {
        return mSortEventsByTime;
    }

    public void setSortEventsByTime(boolean sortEventsByTime) {
        mSortEventsByTime = sortEventsByTime;
    }

    public String getLogsToken() {
        return mLogsToken;
    }

    public void setLogsToken(String logsToken) {
        mLogsToken = logsToken;
    }

    public long getLogsTokenTimestamp() {
        return mLogsTokenTimestamp;
    }

    public void setLogsTokenTimestamp(long logsTokenTimestamp) {
        mLogsTokenTimestamp = logsTokenTimestamp;
    }

    public Boolean isHomeStatusOrientationVertical() {
        return mHomeStatusOrientationVertical;
    }

    public void setHomeStatusOrientationVertical(Boolean homeStatusOrientationVertical) {
        mHomeStatusOrientationVertical = homeStatusOrientationVertical;
    }

    public boolean isHomeScreenCollapsed() {
        return mHomeScreenCollapsed;
    }

    public void setHomeScreenCollapsed(boolean homeScreenCollapsed) {
        mHomeScreenCollapsed = homeScreenCollapsed;
    }

    public ThemeEnum getTheme() {
        return mTheme;
    }

    public void setTheme(ThemeEnum theme) {
        mTheme = theme;
    }

    public ThemeAccentColorEnum getThemeAccentColor() {
        return mThemeAccentColor;
    }

    public void setThemeAccentColor(ThemeAccentColorEnum themeAccentColor) {
        mThemeAccentColor = themeAccentColor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The getClass comparison makes an instance of a subclass unequal to a plain
        // ProcessorSystem even when both have the same ID.
        if (other == null || getClass() != other.getClass()) return false;
        ProcessorSystem that = (ProcessorSystem) other;
        // Only the ID is compared, so two objects with different names or URLs but the same mID
        // are equal.
        return mID == that.mID;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so equal objects get equal hash codes.
        return Objects.hash(mID);
    }
}
