/*
 * Wraps another ISystemStore and keeps one in-memory copy of its default system, so callers that
 * edit the default system all work on the same instance. Reads of the default go through
 * getDefaultSystem, which reloads from the underlying store only when the cache is empty or marked
 * invalid, and carries over in-memory state from the old copy. Every write is passed straight
 * through, first marking the cache invalid when it touches the cached system. getSystem and
 * getSystems return the cached instance in place of the stored one only while the cache is valid.
 */
package com.dradalor.lutronconnect.common.persistence;

import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.notifications.IAlertHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the default system of an underlying store.
 * Clients that want to modify the current system and save the changes
 * should get or update the systems via this caching default store.
 */
public class CachingSystemStore implements ISystemStore {
    private final ISystemStore mUnderlyingSystemStore;
    private ProcessorSystem mCachedDefaultSystem;

    /**
     * Starts true so the first getDefaultSystem call loads from the underlying store; it is
     * cleared only after a load succeeds.
     */
    private boolean mCacheInvalid = true;

    public CachingSystemStore(ISystemStore underlyingSystemStore) {
        mUnderlyingSystemStore = underlyingSystemStore;
    }

    @Override
    public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        // If the underlying store throws SystemNotLoadedException, the flag is never cleared and
        // the old cached object stays, so the next call tries again.
        if (mCachedDefaultSystem == null || mCacheInvalid) {
            mergeSystemIntoDefault(mUnderlyingSystemStore.getDefaultSystem());
            mCacheInvalid = false;
        }

        return mCachedDefaultSystem;
    }

    /**
     * Merge fields that should have only one instance between the old and new system.
     */
    private void mergeSystemIntoDefault(ProcessorSystem system) {
        // The wiped flag and the alerts live only in memory, so a fresh load would lose them; they
        // are copied from the old instance onto the new one when both are the same system.
        if (mCachedDefaultSystem != null && mCachedDefaultSystem.getID() == system.getID()) {
            system.setIsWiped(mCachedDefaultSystem.isWiped());

            // The containsAll check skips the loop when nothing is missing; otherwise only absent
            // alerts are appended, so new alerts [A] with old alerts [A, B] become [A, B].
            if (!system.getAlerts().containsAll(mCachedDefaultSystem.getAlerts())) {
                for (IAlertHelper alert : mCachedDefaultSystem.getAlerts()) {
                    if (!system.getAlerts().contains(alert)) {
                        system.getAlerts().add(alert);
                    }
                }
            }
        }
        mCachedDefaultSystem = system;
    }

    @Override
    public ProcessorSystem getSystem(int systemId) {
        if (!mCacheInvalid && mCachedDefaultSystem != null
            && mCachedDefaultSystem.getID() == systemId) {
            // Handing out the cached instance means edits made through it are the ones later seen
            // by getDefaultSystem callers.
            return mCachedDefaultSystem;
        } else {
            return mUnderlyingSystemStore.getSystem(systemId);
        }
    }

    @Override
    public List<ProcessorSystem> getSystems() {
        List<ProcessorSystem> systems = mUnderlyingSystemStore.getSystems();

        if (!mCacheInvalid && mCachedDefaultSystem != null) {
            // Copies the list so the underlying store's list is left untouched, then swaps only
            // the first element equal to the cached system for the cached instance.
            List<ProcessorSystem> modifiedList = new ArrayList<>(systems);

            for (int i = 0; i < modifiedList.size(); i++) {
                if (modifiedList.get(i).equals(mCachedDefaultSystem)) {
                    modifiedList.set(i, mCachedDefaultSystem);
                    return modifiedList;
                }
            }
        }
        return systems;
    }

    @Override
    public int getSystemCount() {
        return mUnderlyingSystemStore.getSystemCount();
    }

    @Override
    public void setDefaultSystem(ProcessorSystem system) {
        // Invalidated unconditionally because the default may now be a different system.
        mCacheInvalid = true;
        mUnderlyingSystemStore.setDefaultSystem(system);
    }

    @Override
    public void updateSystem(ProcessorSystem updatedSystem) {
        // Invalidated before delegating, so even if the write throws, the next read reloads
        // instead of serving the old copy.
        invalidateCacheIfDefaultSystem(updatedSystem);
        mUnderlyingSystemStore.updateSystem(updatedSystem);
    }

    @Override
    public void saveNewSystem(ProcessorSystem newSystem) {
        invalidateCacheIfDefaultSystem(newSystem);
        mUnderlyingSystemStore.saveNewSystem(newSystem);
    }

    @Override
    public void updateSystemName(ProcessorSystem updatedSystem) {
        invalidateCacheIfDefaultSystem(updatedSystem);
        mUnderlyingSystemStore.updateSystemName(updatedSystem);
    }

    @Override
    public void updatePhotoPath(ProcessorSystem updatedSystem) {
        invalidateCacheIfDefaultSystem(updatedSystem);
        mUnderlyingSystemStore.updatePhotoPath(updatedSystem);
    }

    @Override
    public void updateSystemHidePhotoSetting(ProcessorSystem updatedSystem) {
        invalidateCacheIfDefaultSystem(updatedSystem);
        mUnderlyingSystemStore.updateSystemHidePhotoSetting(updatedSystem);
    }

    @Override
    public void updateSystemShowEnergySectionSetting(ProcessorSystem updatedSystem) {
        invalidateCacheIfDefaultSystem(updatedSystem);
        mUnderlyingSystemStore.updateSystemShowEnergySectionSetting(updatedSystem);
    }

    @Override
    public void updateUIOrganizationSettings(ProcessorSystem updatedSystem) {
        invalidateCacheIfDefaultSystem(updatedSystem);
        mUnderlyingSystemStore.updateUIOrganizationSettings(updatedSystem);
    }

    @Override
    public void deleteSystem(ProcessorSystem deletedSystem) {
        invalidateCacheIfDefaultSystem(deletedSystem);
        mUnderlyingSystemStore.deleteSystem(deletedSystem);

    }

    @Override
    public boolean updateSystemURL(ProcessorSystem system) {
        invalidateCacheIfDefaultSystem(system);
        return mUnderlyingSystemStore.updateSystemURL(system);
    }

    @Override
    public boolean clearSystemRemoteCredentials(ProcessorSystem system) {
        invalidateCacheIfDefaultSystem(system);
        return mUnderlyingSystemStore.clearSystemRemoteCredentials(system);
    }

    @Override
    public void updateHomeScreenCollapsed(ProcessorSystem system) {
        invalidateCacheIfDefaultSystem(system);
        mUnderlyingSystemStore.updateHomeScreenCollapsed(system);
    }

    @Override
    public void updateSystemLogToken(ProcessorSystem system) {
        invalidateCacheIfDefaultSystem(system);
        mUnderlyingSystemStore.updateSystemLogToken(system);
    }

    @Override
    public void updateDefaultSystemToken(String token) {
        // No system is passed in and the token targets the default system, so the cache is always
        // invalidated.
        mCacheInvalid = true;
        mUnderlyingSystemStore.updateDefaultSystemToken(token);
    }

    /**
     * A null system is ignored; with no cached system, equals is called with null and, by the
     * equals contract, does not match.
     */
    private void invalidateCacheIfDefaultSystem(ProcessorSystem system) {
        if (system == null) {
            return;
        }

        if (system.equals(mCachedDefaultSystem)) {
            mCacheInvalid = true;
        }
    }
}
