/*
 * Routes every system operation to the current session's system store, so reads and writes follow
 * whichever session is active. It also coordinates switching the controlled ("default") system.
 * Teardown removes the old system's geofence, resets alerts and the project, and closes the
 * project database. Setting the new default then records it in the store, opens its database,
 * registers its geofence and refreshes the widget favorites. As an Observer of the session
 * provider, it repeats that switch whenever the session changes. It also keeps the keypad,
 * timeclock and HVAC edit permissions and one recently deleted system for undelete. initialize
 * must run before any session change can be observed.
 */
package com.dradalor.lutronconnect.manager;

import android.content.Context;
import android.content.Intent;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.CloudHVACAreaMapDao;
import com.dradalor.lutronconnect.common.CloudHVACSystemMapDao;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.common.EditPermissionType;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.LocationUtils;
import com.dradalor.lutronconnect.common.SystemAppCache;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.callable.AddGeofenceCallable;
import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.persistence.UnfilteredReadOnlySystemStore;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.helper.AppHelper;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.interfaces.ISessionProvider;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.interfaces.NoOpSession;
import com.dradalor.lutronconnect.interfaces.NoOpSystemStore;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer only so the session provider set in initialize can call update when the
 * session changes.
 */
@SuppressWarnings("WeakerAccess")
public class SystemManager implements Observer {

    // region Fields

    private static final String LOGGER_TAG = "SystemManager";

    /**
     * Stored as the user ID on a system; getCurrentUserID chooses one of these four from the
     * application mode.
     */
    public static final String USER_ID_REMOTE_ACCESS = "user_id_remote";
    public static final String USER_ID_DEMO = "user_id_demo";
    public static final String USER_ID_GUEST_ACCESS = "user_id_guest";
    public static final String USER_ID_REMOTE_ACCESS_USING_CODE = "user_id_remote_using_code";

    //Current state of the system manager
    private Context mAppContext;
    /**
     * Starts as no-op objects, so every method that delegates through mCurrentSession or
     * mUnfilteredSystemStore has an object to call before initialize or setSession runs.
     */
    private ISession mCurrentSession = new NoOpSession();
    private ISystemStore mUnfilteredSystemStore = new NoOpSystemStore();
    /**
     * Assigned only in initialize; update compares the notifying Observable to it by identity.
     */
    private ISessionProvider mSessionProvider;


    // Edit permissions of the current app mode
    private EditPermissionType mKeypadEditPermission;
    private EditPermissionType mTimeclockEditPermission;
    private EditPermissionType mHVACEditPermission;

    // To support undeleting of a system
    private ProcessorSystem mDeletedSystem = null;

    // endregion

    // region Singleton Instance

    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class once, on the first getInstance call, so exactly one
         * SystemManager is created, and only when first needed.
         */
        private static final SystemManager INSTANCE = new SystemManager();
    }

    public static SystemManager getInstance() {
        return SystemManager.SingletonHolder.INSTANCE;
    }

    // endregion

    // region Constructor

    private SystemManager() {

    }

    // endregion

    // region Initialization

    public void initialize(Context appContext, ISessionProvider sessionProvider) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mAppContext = appContext.getApplicationContext();
        // Used only by addOrUpdateSystem, to find an existing system by MAC address independently
        // of the current session's store.
        mUnfilteredSystemStore = new UnfilteredReadOnlySystemStore(appContext);

        mSessionProvider = sessionProvider;
        // From here on, each notification from the provider runs update; without this call,
        // session changes would not switch systems.
        mSessionProvider.addObserver(this);
    }

    /**
     * Replaces the current session.
     */
    public void setSession(ISession session) {
        mCurrentSession = session;
    }

    // endregion

    // region Interface Implementation

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable == mSessionProvider) {
            // Teardown must run while mCurrentSession is still the old session, because it reads
            // the old default system to remove its geofence.
            teardownSystem(mAppContext);
            mCurrentSession = mSessionProvider.getSession();

            try {
                ProcessorSystem defaultSystem = mCurrentSession.getSystemStore().getDefaultSystem();
                setNewDefaultSystem(mAppContext, defaultSystem);
            } catch (SystemNotLoadedException eSnl) {
                // With no default in the new session, null is still passed, so the store's default
                // is cleared and the widgets are refreshed.
                setNewDefaultSystem(mAppContext, null);
                // Exception is already tracked by AppLog, no need to rethrow.
                AppLog.e(LOGGER_TAG, "Tried to switch to default system of next session, but ran into an issue.", eSnl);
            }
        }
    }

    // endregion

    // region Public Account Methods

    /**
     * Get the current operating mode.
     *
     * @return the type of the current session
     */
    public ApplicationModeEnum getCurrentMode() {
        return mCurrentSession.getSessionType();
    }

    /**
     * Token reads and writes go to the current session's auth store, so after a session switch
     * they act on the new session's token.
     */
    public String getAccessToken() {
        return mCurrentSession.getAuthStore().getAccessToken();
    }

    public void storeAccessToken(String newToken) {
        mCurrentSession.getAuthStore().storeAccessToken(newToken);
    }

    // endregion

    // region Undelete Functionality

    public ProcessorSystem getRecentlyDeletedSystem() {
        // Only one deleted system is held; trackRecentlyDeletedSystem replaces any earlier one and
        // stopTrackingRecentlyDeletedSystem drops it.
        return mDeletedSystem;
    }

    public void trackRecentlyDeletedSystem(ProcessorSystem deletedSystem) {
        mDeletedSystem = deletedSystem;
    }

    public void stopTrackingRecentlyDeletedSystem() {
        mDeletedSystem = null;
    }

    // endregion

    // region System management

    public ProcessorSystem getSystem(int systemId) {
        return mCurrentSession.getSystemStore().getSystem(systemId);
    }

    public String getRawSavedSystemData() {
        // Header row of the export; each system's getRawData is expected to give its columns in
        // this order.
        String headerLine = "UID, Name, URL, Telnet Port, File Port, Login, Export Date and Time, System Type, Favorite Object Path, Favorite Obj Type, Favorite Obj Page Num, Last Obj Path, Last Obj Type, Last State Page, " +
                "Cloud Customer ID, Cloud Dev ID, Comm mode, Serial, GUID, Selected Img Path, Hide System Image, Show Energy Section, Home Status Vertical, Home Screen Collapsed, Theme, Theme Accent Color";
        StringBuilder rawSystemData = new StringBuilder(headerLine);

        // Each system is appended on its own CRLF-terminated line. With no systems, the result is
        // the header line alone.
        List<ProcessorSystem> systems = mCurrentSession.getSystemStore().getSystems();
        for (ProcessorSystem system : systems) {
            rawSystemData.append("\r\n");
            rawSystemData.append(system.getRawData());
        }

        return rawSystemData.toString();
    }


    /**
     * Switches which system is currently being controlled.
     *
     * @param appContext   The current application context
     * @param targetSystem The system that should be controlled
     */
    public void prepareToSwitchSystem(Context appContext, ProcessorSystem targetSystem) {
        // The order matters: teardown closes the old project database and removes the old geofence
        // before setNewDefaultSystem opens the new one.
        teardownSystem(appContext);
        setNewDefaultSystem(appContext, targetSystem);
    }

    private void setNewDefaultSystem(Context appContext, ProcessorSystem targetSystem) {
        AppLog.d("SystemManager Setting targetSystem to : " + (targetSystem != null ? targetSystem.getDisplayName(appContext) : "null"));
        // A null target clears the default in the store.
        mCurrentSession.getSystemStore().setDefaultSystem(targetSystem);

        // The database is opened and the geofence registered only for a real system; after a
        // switch to null, the database stays closed from teardown.
        if (targetSystem != null) {
            ProjectDaoHelper.getInstance().openDbFromApp(appContext.getApplicationContext()); // Provide application context
            registerGeofenceIfNeeded();
        }

        // The favorites cache and widget are refreshed even for a null target, so the widget stops
        // showing the old system. A missing object is logged and swallowed so the widget update
        // below still runs.
        try {
            WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(appContext);
        } catch (ObjectNotFoundException eNotFound) {
            AppLog.e(eNotFound);
        }
        AppNotificationManager.quickUpdateWidget(appContext, false);
    }

    /**
     * Loads the geofence of the system and registers it. Will not register if the
     * geofence is invalid.
     */
    private void registerGeofenceIfNeeded() {
        SystemGeofence geofenceModel = SystemGeofence.load();
        // A null result means no geofence is saved, and nothing is registered or tagged.
        if (geofenceModel == null) {
            AppLog.i(LOGGER_TAG, "No Geofence for system");
        } else {
            // An invalid geofence is not registered, but tagArrivingLeaving below still runs for
            // any non-null geofence.
            if (LocationUtils.isGeofenceValid(geofenceModel)) {
                // Add geofence
                TaskComposer taskComposer = new TaskComposer(new AddGeofenceCallable(mAppContext, geofenceModel));
                taskComposer.execute();
                // The radius is recorded as a profile attribute only when the geofence was handed
                // off for registration.
                DradalorAnalytics.setProfileAttribute("Geofencing Radius", String.valueOf(geofenceModel.getRadius()));
            }
            AnalyticsHelper.getInstance().tagArrivingLeaving(mAppContext, geofenceModel);
        }
    }

    /**
     * Clears the current system, if any, from memory to...
     * ...open a new system
     * ...exit the network context
     * ...etc
     */
    private void teardownSystem(Context context) {
        // Geofence removal is tried only when a default system exists. The resets and the database
        // close below run in every case.
        try {
            ProcessorSystem system = getDefaultSystem();
            GeneralHelper.removeGeofenceIfRequired(context, system);
        } catch (SystemNotLoadedException eIgnored) {
            // ignoring exception since no system to remove geofence for
        }

        AlertsManager.getInstance().reset();
        ProjectManager.getInstance().resetProject();
        ProjectDaoHelper.getInstance().closeDbFromApp();
    }

    public void addOrUpdateSystemAndSetAsDefault(Context appContext, List<RemoteCredentialModel> remoteCredentialsMQTT, String macAddress, String url) {
        // Passes a null nickname, so an existing system keeps its name and a new one gets none.
        addOrUpdateSystem(appContext, remoteCredentialsMQTT, macAddress, url, true, null);
    }

    /**
     * Synchronized on the singleton, so concurrent calls run the lookup-then-create sequence one
     * at a time and the same MAC address is not added twice by racing calls.
     */
    public synchronized void addOrUpdateSystem(Context appContext, List<RemoteCredentialModel> remoteCredentialsMQTT, String macAddress, String url, boolean setAsDefault, String nickname) {

        // A null or empty MAC address is ignored: nothing is saved and no switch happens.
        if (CommonUtils.isNullOrEmpty(macAddress)) {
            return;
        }

        ProcessorSystem updatedSystem = null;
        // Linear search of the unfiltered store, where the first system with an equal MAC wins;
        // any update or save then goes through the current session's store.
        for (ProcessorSystem system : mUnfilteredSystemStore.getSystems()) {
            if (macAddress.equals(system.getMacAddress())) {
                updatedSystem = system;
                break;
            }
        }

        if (updatedSystem != null) {
            // Update system
            updatedSystem.setUserID(getCurrentUserID());
            updatedSystem.setUrl(url);
            updatedSystem.setMQTTCredentials(remoteCredentialsMQTT);
            if (nickname != null) {
                // Only replace system name if new name is provided
                updatedSystem.setName(nickname);
            }
            mCurrentSession.getSystemStore().updateSystem(updatedSystem);
        } else {
            // Create new system
            updatedSystem = new ProcessorSystem();
            // New systems default to the RADIORA2 type, telnet port 23 and XML download port 80.
            updatedSystem.setSystemType(SystemType.RADIORA2);
            updatedSystem.setTelnetPort(23);
            updatedSystem.setXMLDownloadPort(80);
            updatedSystem.setMQTTCredentials(remoteCredentialsMQTT);
            if (nickname != null) {
                // Only replace system name if new name is provided
                updatedSystem.setName(nickname);
            }
            updatedSystem.setMacAddress(macAddress);
            updatedSystem.setUrl(url);
            updatedSystem.setUserID(getCurrentUserID());

            // An empty path with the Unknown type marks that no favorite and no last-viewed object
            // are set yet.
            updatedSystem.setFavoriteObjectPath("");
            updatedSystem.setFavoriteObjectType(DradalorObjectType.Unknown);
            updatedSystem.setLastStatePath("");
            updatedSystem.setLastStateObjectType(DradalorObjectType.Unknown);

            mCurrentSession.getSystemStore().saveNewSystem(updatedSystem);
            updatedSystem.setSystemImagePath(GeneralHelper.getNextAvailablePhotoPath());
        }

        // Switching tears down whatever system is currently loaded, even when it is this same
        // system.
        if (setAsDefault) {
            prepareToSwitchSystem(appContext, updatedSystem);
        }
    }

    public void updateSystemName(ProcessorSystem system) {
        mCurrentSession.getSystemStore().updateSystemName(system);
    }

    public void updatePhotoPath(ProcessorSystem system) {
        mCurrentSession.getSystemStore().updatePhotoPath(system);
    }

    public void updateSystemShowEnergySectionSetting(ProcessorSystem system) {
        mCurrentSession.getSystemStore().updateSystemShowEnergySectionSetting(system);
    }

    /**
     * Update an existing system in the store of the current session. Use one of the more targeted
     * updateSystem* functions instead if you are only updating a single field.
     *
     * @param system the system to update
     */
    public void updateSystem(ProcessorSystem system) {
        mCurrentSession.getSystemStore().updateSystem(system);
    }

    /**
     * Saves only through updateUIOrganizationSettings, unlike updateSystem, which saves the whole
     * system.
     */
    public void updateSystemSettings(ProcessorSystem newSystemSettings) {
        mCurrentSession.getSystemStore().updateUIOrganizationSettings(newSystemSettings);
    }

    public String getCurrentUserID() {
        // The checks run in order: demo, then remote account, then remote assistance, so the first
        // mode that matches decides. Anything else is treated as guest access.
        if (ApplicationModeHelper.isDemoMode()) {
            return USER_ID_DEMO;
        } else if (ApplicationModeHelper.isRemoteAccountMode()) {
            return USER_ID_REMOTE_ACCESS;
        } else if (ApplicationModeHelper.isRemoteAssistanceMode()) {
            return USER_ID_REMOTE_ACCESS_USING_CODE;
        } else {
            return USER_ID_GUEST_ACCESS;
        }
    }

    // endregion

    // region Telnet Interface


    public void resetSystemLogToken() {
        AppLog.i(LOGGER_TAG, "resetting default system token");
        // Resetting is an update with a null token.
        updateDefaultSystemToken(null);
    }

    public void updateDefaultSystemToken(String newToken) {
        mCurrentSession.getSystemStore().updateDefaultSystemToken(newToken);
    }

    public void updateHomeScreenCollapsed(ProcessorSystem system) {
        mCurrentSession.getSystemStore().updateHomeScreenCollapsed(system);
    }

    // endregion

    // region DB Management

    /**
     * Clears the remote credentials and user of every system and unsets the default system.
     */
    public void clearUserData() {
        // Only systems in the current session's store are cleared.
        List<ProcessorSystem> systems = mCurrentSession.getSystemStore().getSystems();
        for (ProcessorSystem system : systems) {
            clearSystem(system);
        }
        // The default is cleared directly in the store, without the teardown and widget refresh
        // that prepareToSwitchSystem performs.
        mCurrentSession.getSystemStore().setDefaultSystem(null);
    }

    public void clearSystem(ProcessorSystem system) {
        // The in-memory fields are cleared first and then in the store. The certificates are
        // removed by the system's MAC address.
        system.setMQTTCredentials(null);
        system.setUserID(null);
        mCurrentSession.getSystemStore().clearSystemRemoteCredentials(system);
        AppHelper.clearCertificates(system.getMacAddress());
    }

    public void deleteSystem(Context context, ProcessorSystem systemToDelete) {
        // A null system is logged and ignored.
        if (systemToDelete == null) {
            AppLog.d(LOGGER_TAG, "For some reason we were asked to delete a system and provided null.");
            return;
        }

        // HVAC mappings are removed first, using the system's ID.
        deleteCloudHVACMappings(systemToDelete);

        // The system's cached data, its project database file (found by MAC address) and its
        // app-private file are deleted before its store record.
        SystemAppCache.deleteAllForSystem(context, systemToDelete.getID());
        ProjectDaoHelper.getInstance().deleteDBFile(context.getApplicationContext(), systemToDelete.getMacAddress());
        context.deleteFile(systemToDelete.getFileName());

        mCurrentSession.getSystemStore().deleteSystem(systemToDelete);

        try {
            // If the deleted system was the default, switching to null tears it down and clears
            // the default. This relies on ProcessorSystem.equals.
            if (mCurrentSession.getSystemStore().getDefaultSystem().equals(systemToDelete)) {
                prepareToSwitchSystem(context, null);
            }
        } catch (SystemNotLoadedException eIgnored) {
            // no default system, so there is nothing to switch away from
        }
    }

    private void deleteCloudHVACMappings(ProcessorSystem processorSystem) {
        // The cloud HVAC area IDs mapped to this system are loaded, and each area's mapping is
        // removed. The system's own mapping is removed last.
        for (String cloudHVACAreaID : CloudHVACSystemMapDao.load(processorSystem.getID())) {
            CloudHVACAreaMapDao.remove(cloudHVACAreaID);
        }
        CloudHVACSystemMapDao.remove(processorSystem.getID());
    }

    // endregion

    // region Search

    public List<ProcessorSystem> getSystems() {
        return mCurrentSession.getSystemStore().getSystems();
    }

    public int getSystemCount() {
        return mCurrentSession.getSystemStore().getSystemCount();
    }

    /**
     * Gets the system currently being controlled.
     *
     * @return the ProcessorSystem model of the default system
     */
    public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        // Throws when the current store has no default system.
        return mCurrentSession.getSystemStore().getDefaultSystem();
    }

    /**
     * Gets the id of the system currently being controlled. Rather than throwing an Exception, this will
     * safely return -1.
     *
     * @return the id of the default system, or -1 if none is loaded.
     */
    public int getDefaultSystemId() {
        // Stays -1 when getDefaultSystem throws.
        int defaultSystemId = -1;

        try {
            ProcessorSystem defaultSystem = mCurrentSession.getSystemStore().getDefaultSystem();
            defaultSystemId = defaultSystem.getID();

        } catch (SystemNotLoadedException eIgnored) {
        }

        return defaultSystemId;
    }

    public SystemType safeGetCurrentSystemType() {

        ProcessorSystem defaultSystem;
        try {
            defaultSystem = mCurrentSession.getSystemStore().getDefaultSystem();
        } catch (SystemNotLoadedException eSnl) {
            // With no default system, this falls back to RADIORA2, the same type addOrUpdateSystem
            // gives new systems.
            return SystemType.RADIORA2;
        }

        return defaultSystem.getSystemType();
    }

    // endregion

    // region Permission Functionality


    public boolean isKeypadTweakableEnabled(Context context) {
        return isTweakableEnabled(context, EditObjectType.Keypad);
    }

    public boolean isTimeClockTweakableEnabled(Context context) {
        return isTweakableEnabled(context, EditObjectType.Timeclock);
    }

    public boolean isHVACTweakableEnabled(Context context) {
        return isTweakableEnabled(context, EditObjectType.HVAC);
    }

    public boolean isKeypadBuildingEnabled(Context context) {
        return isBuildingEnabled(context, EditObjectType.Keypad);
    }

    public boolean isTimeClockBuildingEnabled(Context context) {
        return isBuildingEnabled(context, EditObjectType.Timeclock);
    }

    public boolean isTweakableEnabled(Context context, EditObjectType editObjectType) {
        EditPermissionType permission = getEditPermissionOf(context, editObjectType);
        // Build includes tweaking, so Tweak or Build gives true. None, or a permission never set
        // (null), gives false.
        return (permission == EditPermissionType.Tweak || permission == EditPermissionType.Build);
    }

    public boolean isBuildingEnabled(Context context, EditObjectType editObjectType) {
        EditPermissionType permission = getEditPermissionOf(context, editObjectType);
        // Only Build gives true; Tweak alone is not enough.
        return (permission == EditPermissionType.Build);
    }

    /**
     * Expects at least three entries, ordered keypad, timeclock, HVAC; extra entries are ignored
     * and a shorter array throws ArrayIndexOutOfBoundsException. Until the first call, all three
     * fields are null, so the permission checks report false.
     */
    public void setEditPermissions(EditPermissionType[] editPermissions) {
        mKeypadEditPermission = editPermissions[0];
        mTimeclockEditPermission = editPermissions[1];
        mHVACEditPermission = editPermissions[2];
    }

    public void setEditPermissionsEnabled(boolean enabled) {
        // Sets all three object types to the same value: Build when enabled, None when disabled.
        EditPermissionType editPermissionToSet = (enabled) ? EditPermissionType.Build : EditPermissionType.None;
        EditPermissionType[] editPermissions = new EditPermissionType[3];
        for (int i = 0; i < 3; i++) {
            editPermissions[i] = editPermissionToSet;
        }

        setEditPermissions(editPermissions);
    }

    /**
     * Gets the EditPermissionType of the given EditObjectType based on the homeowner editing setting
     * and the default system.
     */
    private EditPermissionType getEditPermissionOf(Context context, EditObjectType editObjectType) {

        EditPermissionType permissionType = EditPermissionType.None;
        // The switch is read from shared preferences on every check, and defaults to off when the
        // key is absent.
        boolean isHomeownerEditSwitchOn = GeneralHelper.getDradalorDefaultSharedPreferences(context).getBoolean("com.dradalor.lutronhome.enable_homeowner_editing", false);

        // With the switch on, demo systems get Build for every object type. Other systems, or no
        // loaded system, use the stored per-type permission. With the switch off, only
        // HomeOwnerKeypad gets Build; for example, Keypad then gives None even if
        // mKeypadEditPermission is Build.
        if (isHomeownerEditSwitchOn) {
            try {
                ProcessorSystem defaultSystem = mCurrentSession.getSystemStore().getDefaultSystem();
                boolean isDemoSystem = isDemoSystem(defaultSystem);
                if (isDemoSystem) {
                    permissionType = EditPermissionType.Build;
                } else {
                    permissionType = getEditPermission(editObjectType);
                }

            } catch (SystemNotLoadedException e) {
                permissionType = getEditPermission(editObjectType);
            }
        } else if (editObjectType == EditObjectType.HomeOwnerKeypad) {
            permissionType = EditPermissionType.Build;
        }

        return permissionType;
    }

    private EditPermissionType getEditPermission(EditObjectType editObjectType) {
        EditPermissionType permissionType;

        switch (editObjectType) {
            case Keypad:
                permissionType = mKeypadEditPermission;
                break;
            case Timeclock:
                permissionType = mTimeclockEditPermission;
                break;
            case HVAC:
                permissionType = mHVACEditPermission;
                break;
            case HomeOwnerKeypad:
                // HomeOwnerKeypad is Build regardless of any stored permission.
                permissionType = EditPermissionType.Build;
                break;
            default:
                // Any other object type has no stored permission and gets None.
                permissionType = EditPermissionType.None;
                break;
        }

        return permissionType;
    }

    // endregion

    // region Methods returning values

    /**
     * Determines whether the given system is the default {@link ProcessorSystem}.
     */
    public boolean isDefaultSystem(ProcessorSystem system) {
        boolean isDefaultSystem;

        try {
            ProcessorSystem defaultSystem = mCurrentSession.getSystemStore().getDefaultSystem();
            // When no default system is loaded, this is false for any argument.
            isDefaultSystem = (defaultSystem.equals(system));

        } catch (SystemNotLoadedException e) {
            isDefaultSystem = false;
        }

        return isDefaultSystem;
    }

    public ProcessorSystem getSystemById(int systemId) {
        return mCurrentSession.getSystemStore().getSystem(systemId);
    }

    /**
     * A system counts as loaded exactly when the store returns a default system without throwing.
     */
    public boolean isLoaded() {
        boolean isLoaded;

        try {
            mCurrentSession.getSystemStore().getDefaultSystem();
            isLoaded = true;

        } catch (SystemNotLoadedException e) {
            isLoaded = false;
        }

        return isLoaded;
    }

    public boolean isHomeWorksDemo(ProcessorSystem system) {
        return (system.getDemoID() == 2);
    }

    public boolean isRadioRa2Demo(ProcessorSystem system) {
        return (system.getDemoID() == 1);
    }

    public boolean isDemoSystem(ProcessorSystem system) {
        // True only for demo IDs 1 or 2; any other demo ID counts as a non-demo system.
        return (isHomeWorksDemo(system) || isRadioRa2Demo(system));
    }

    public boolean updateSystemURL(final ProcessorSystem system) {
        // Returns whatever success flag the store reports.
        return mCurrentSession.getSystemStore().updateSystemURL(system);
    }

    // endregion

    // region Utility

    public void reloadSystem(final Context context, ProcessorSystem systemToReload) {
        // A null system is ignored: no reload and no navigation.
        if (systemToReload != null) {
            // The export date is cleared and saved, and the runtime tracker's entry for this
            // system is set to null before the switch.
            systemToReload.setExportDateAndTime(null);
            updateSystem(systemToReload);
            RuntimeExportDataAndTimeTracker.getInstance().trackRuntimeExportDateAndTimeForSystem(systemToReload, null);
            // Goes through the singleton, which is this same instance.
            SystemManager.getInstance().prepareToSwitchSystem(context, systemToReload);

            final Intent systemManagerIntent = new Intent(context, SplashScreenActivity.class);
            // NEW_TASK lets the start work from a non-Activity context. CLEAR_TASK, which requires
            // NEW_TASK, removes the existing task so the splash screen starts fresh.
            systemManagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            systemManagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // When the system's telnet login is not valid, a dialog is shown first, and the splash
            // screen starts only when its button is pressed.
            if (!GeneralHelper.usesValidTelnetLogin(systemToReload)) {
                GUIHelper.makeGenericDialogWindow(context,
                        context.getString(R.string.existing_system_using_restricted_username),
                        (dialog, which) -> context.startActivity(systemManagerIntent));
            } else {
                context.startActivity(systemManagerIntent);
            }
        }
    }

    public String getMacAddressOfDefaultSystemIfAny() {
        String macAddressOfSystem;
        try {
            // With no default system, this returns an empty string and logs an error instead of
            // throwing.
            macAddressOfSystem = getDefaultSystem().getMacAddress();
        } catch (SystemNotLoadedException e) {
            macAddressOfSystem = "";
            AppLog.e(LOGGER_TAG, "Unable to load default macAddress due to System not loaded", e);
        }

        return macAddressOfSystem;
    }
    // endregion
}
