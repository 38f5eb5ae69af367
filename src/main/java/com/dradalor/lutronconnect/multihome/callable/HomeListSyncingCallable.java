package com.dradalor.lutronconnect.multihome.callable;

import android.content.Context;
import android.util.Pair;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.cloudthings.ProcessingException;
import com.dradalor.cloudthings.models.DeviceMetadataModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.cloud.exception.AuthException;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HomeSyncEnum;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reconciles the local home list with the cloud list and returns whether the default home's name
 * changed, paired with the overall sync state.
 */
public class HomeListSyncingCallable implements TimedCallable<Pair<Boolean, HomeSyncEnum>>{


    private final String TAG = HomeListSyncingCallable.class.getSimpleName();

    private final Context mContext;

    private final String mAccessToken;

    /**
     * Set during the add/update pass when the renamed home is the default one; the callable is
     * single-use because it is never reset.
     */
    private boolean mDefaultHomeUpdated = false;

    public HomeListSyncingCallable(final Context context, final String accessToken) {
        mAccessToken = accessToken;
        mContext = context;
    }

    @Override
    public int getTimeout() {
        // Zero is handed to the task framework as this task's timeout value.
        return 0;
    }

    @Override
    public void setParams(final List paramsList) {

    }

    @Override
    public Pair<Boolean, HomeSyncEnum> call() throws Exception {

        AppLog.d(TAG, "Get systems from cloud");
        // Get list from cloud
        final List<DeviceMetadataModel> metadataModels =
                DeviceLoginCommunicatorManager.getCommunicator().getAssociatedSystems(mAccessToken);

        // Fetch list of systems from local DB
        final List<ProcessorSystem> localSystems = SystemManager.getInstance().getSystems();

        // This logs the cloud list's size despite its label; a null cloud list counts as 0.
        AppLog.d(TAG, "local Systems size " + (metadataModels != null ? metadataModels.size() : 0));

        // Update home in app.
        final HomeSyncEnum homeStatus = updateHomes(metadataModels, localSystems);

        // mDefaultHomeUpdated is read only after updateHomes has run, since that pass sets it.
        return new Pair<>(mDefaultHomeUpdated, homeStatus);
    }


    /**
     * Update home in app
     *
     * @param metadataModels systems reported by cloud
     * @param localSystems   systems stored locally
     * @return the resulting home sync state
     */
    private HomeSyncEnum updateHomes(final List<DeviceMetadataModel> metadataModels,
                                     final List<ProcessorSystem> localSystems) throws AuthorizationException, AuthException, ProcessingException {

        // DEFAULT_HOME_WIPED outranks HOME_LIST_UPDATED, which outranks NO_CHANGES.
        HomeSyncEnum state = HomeSyncEnum.NO_CHANGES;  // home sync state

        // --------- Add updated home -----------------
        List<Pair<DeviceMetadataModel, List<RemoteCredentialModel>>> addUpdatedSystems = getAddUpdatedHomeList(metadataModels, localSystems);

        AppLog.d(TAG, "added/updated homes " + addUpdatedSystems.size());

        if (addUpdatedSystems.size() > 0) {
            state = HomeSyncEnum.HOME_LIST_UPDATED;
            // Added data to local DB
            MultiHomeHelper.addUpdateHomes(mContext, addUpdatedSystems);
        }

        // --------------- Delete home -----------------
        // Reload local systems after add/update
        final List<ProcessorSystem> deletedSystems = SystemManager.getInstance().getSystems();

        AppLog.d(TAG, "After add/update home from cloud local systems " + deletedSystems.size());

        final List<ProcessorSystem> deletedHomes = getDeletedHomes(metadataModels, deletedSystems);

        AppLog.d(TAG, "deleted systems " + deletedHomes.size());

        boolean isDefaultSystemDeleted = false;   // default home is deleted

        // The default home is never cleared here; it is only flagged as wiped so the caller can
        // handle it.
        for (final ProcessorSystem system : deletedHomes) {

            // Check with System Manager whether the system to be deleted is default system
            if (SystemManager.getInstance().isDefaultSystem(system)) {
                AppLog.d(TAG, "Default system wiped " + system.getName());
                // set wiped status for default
                system.setIsWiped(true);
                isDefaultSystemDeleted = true;
            } else {
                SystemManager.getInstance().clearSystem(system);
            }
        }

        // Any deletion that does not include the default home reports a list change, and losing
        // the default home overrides that.
        if (deletedHomes.size() > 0 && !isDefaultSystemDeleted) {
            state = HomeSyncEnum.HOME_LIST_UPDATED;
        } else if (isDefaultSystemDeleted) {
            state = HomeSyncEnum.DEFAULT_HOME_WIPED;
        }

        AppLog.d(TAG, "state " + state.name());

        return state;
    }

    /**
     * Get delete home list
     *
     * @param metadata     systems reported by cloud
     * @param localSystems systems stored locally
     * @return remotely accessible local systems no longer reported by cloud
     */
    private List<ProcessorSystem> getDeletedHomes(final List<DeviceMetadataModel> metadata, final List<ProcessorSystem> localSystems) {

        // Deleted systems
        final List<ProcessorSystem> deletedSystems = new ArrayList<>();

        // Check for deleted systems
        for (final ProcessorSystem localSystem : localSystems) {

            // A home with remote access is judged deleted unless the cloud still reports its MAC
            // address, and a null cloud list counts as an empty one.
            boolean wiped = true;
            if (localSystem.hasRemoteAccess()) {
                if (metadata != null) {

                    for (final DeviceMetadataModel model : metadata) {
                        // MAC addresses are compared case-insensitively.
                        if (localSystem.getMacAddress().equalsIgnoreCase(model.getMacAddress())) {
                            wiped = false;
                            break;
                        }
                    }
                }
            } else {
                // A locally paired home without remote access is never removed by the cloud sync.
                wiped = false;      // set wiped to false, if remote access is disabled. We should not remove local systems
            }

            if (wiped) {
                deletedSystems.add(localSystem);
            }
        }

        return deletedSystems;
    }

    /**
     * Get added/updated home list
     *
     * @param metadata     systems reported by cloud
     * @param localSystems systems stored locally
     * @return cloud systems to add or update, with their credentials
     */
    private List<Pair<DeviceMetadataModel, List<RemoteCredentialModel>>> getAddUpdatedHomeList(final List<DeviceMetadataModel> metadata, final List<ProcessorSystem> localSystems) throws AuthorizationException, AuthException, ProcessingException {

        // added updated systems
        final List<Pair<DeviceMetadataModel, List<RemoteCredentialModel>>> addUpdatedSystems = new ArrayList<>();

        // A null cloud list yields no additions and leaves recently-deleted tracking untouched.
        if (metadata != null) {

            AppLog.d(TAG, "cloud Systems size " + metadata.size());

            final ProcessorSystem deletedSystem = SystemManager.getInstance().getRecentlyDeletedSystem();
            boolean foundDeletedSystem = false;

            for (final DeviceMetadataModel cloudSystem : metadata) {

                // Check for deleted system which is in pending state
                if (deletedSystem != null && cloudSystem.getMacAddress().equals(deletedSystem.getMacAddress())) {
                    // recently deleted system is still reported by cloud; skip it
                    foundDeletedSystem = true;
                    // A home the user just deleted is skipped while the cloud still lists it, so
                    // it is not re-added.
                    continue;
                }

                boolean add = true;
                for (final ProcessorSystem localSystem : localSystems) {

                    if (localSystem.getMacAddress().equalsIgnoreCase(cloudSystem.getMacAddress())) {
                        add = false;

                        if (localSystem.hasRemoteAccess()) {
                            // An empty cloud name is filled from the local name; otherwise the
                            // cloud name wins over the local one.
                            if (StringUtils.isEmpty(cloudSystem.getFriendlyName())) {
                                AppLog.d(TAG, "Save friendly name on server " + localSystem.getName());
                                // friendly name on server is empty, save the local name to server
                                saveFriendlyNameToCloud(localSystem, mAccessToken);
                            } else if (!localSystem.getName().equalsIgnoreCase(cloudSystem.getFriendlyName())) {
                                AppLog.d(TAG, "If name got changed by other device " + localSystem.getName() + " to " + cloudSystem.getFriendlyName());
                                // If name got changed by other device.
                                addUpdatedSystems.add(new Pair<DeviceMetadataModel, List<RemoteCredentialModel>>(cloudSystem, localSystem.getMqttCredentials()));

                                final boolean defaultSystemUpdated = SystemManager.getInstance().isDefaultSystem(localSystem);
                                if (defaultSystemUpdated) {
                                    AppLog.i(TAG, "Default home name updated");
                                    mDefaultHomeUpdated = true;
                                }
                            } else {
                                AppLog.i(TAG, "No updates for home : " + localSystem.getName());
                            }

                        } else {
                            // The home exists locally but has no remote access, so remote
                            // credentials are fetched and the entry is updated.
                            AppLog.d(TAG, "Received same home from cloud that was locally paired but remotely failed");

                            // Locally paired system without remote access: fetch remote credentials
                            final List<RemoteCredentialModel> newRemoteCredentials =
                                    AuthUtils.fetchRemoteAndLocalCredsAndSaveLocalCreds(mAccessToken, localSystem.getMacAddress(), localSystem.getMqttCredentials(), false);

                            addUpdatedSystems.add(new Pair<>(cloudSystem, newRemoteCredentials));
                        }

                        // At most one local home is matched per cloud entry.
                        break;
                    }
                }

                if (add) {
                    DradalorAnalytics.tagEvent(mContext.getString(R.string.event_add_home));

                    // If home doesnt exist in local, adding new home
                    final List<RemoteCredentialModel> credentialModels =
                            AuthUtils.fetchRemoteAndLocalCredsAndSaveLocalCreds(mAccessToken, cloudSystem.getMacAddress(), null, false);

                    addUpdatedSystems.add(new Pair<>(cloudSystem, credentialModels));
                }
            }

            // Once the cloud stops listing the deleted home, tracking it ends.
            if (!foundDeletedSystem) {
                // Stop tracking , if system was not found.
                SystemManager.getInstance().stopTrackingRecentlyDeletedSystem();
            }
        }

        return addUpdatedSystems;
    }


    /**
     * Failures are logged and swallowed so that a naming error does not abort the sync.
     */
    private void saveFriendlyNameToCloud(final ProcessorSystem system, final String accessToken) {

        AppLog.d(TAG, "save friendly name at cloud.");

        try {
            DeviceLoginCommunicatorManager.getCommunicator()
                    .setSystemName(accessToken, system.getMacAddress(), system.getName());
        } catch (Exception e) {
            AppLog.e(e);
        }
    }
}
