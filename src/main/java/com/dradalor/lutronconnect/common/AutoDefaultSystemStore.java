package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;

import java.util.List;

/**
 * Decorator for a SystemStore that always treats the first system in the list as the default
 * system.
 */
public class AutoDefaultSystemStore implements ISystemStore {
    private final ISystemStore mSystemStore;

    /**
     * Creates a SystemStore that uses the first system as default.  This should be used in the case
     * where we want to automatically select which system should be made default instead of letting the
     * user choose.
     *
     * @param systemStore Existing system store instance to wrap
     */
    public AutoDefaultSystemStore(ISystemStore systemStore) {
        mSystemStore = systemStore;
    }

    @Override
    public ProcessorSystem getSystem(int systemId) {
        return mSystemStore.getSystem(systemId);
    }

    @Override
    public List<ProcessorSystem> getSystems() {
        return mSystemStore.getSystems();
    }

    @Override
    public int getSystemCount() {
        return mSystemStore.getSystemCount();
    }

    @Override
    public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        List<ProcessorSystem> systems = getSystems();

        // Null or empty lists throw, the same as an unloaded system.
        if (CommonUtils.isNullOrEmpty(systems)) {
            throw new SystemNotLoadedException();
        }

        // Default is always index 0, so the order of the wrapped store's list decides it.
        return systems.get(0);
    }

    @Override
    public void updateSystem(ProcessorSystem system) {
        mSystemStore.updateSystem(system);
    }

    @Override
    public void saveNewSystem(ProcessorSystem system) {
        mSystemStore.saveNewSystem(system);
    }

    @Override
    public void updateSystemName(ProcessorSystem system) {
        mSystemStore.updateSystemName(system);
    }

    @Override
    public void updatePhotoPath(ProcessorSystem foundSystem) {
        mSystemStore.updatePhotoPath(foundSystem);
    }

    @Override
    public void updateSystemHidePhotoSetting(ProcessorSystem selectedSystem) {
        mSystemStore.updateSystemHidePhotoSetting(selectedSystem);
    }

    @Override
    public void updateSystemShowEnergySectionSetting(ProcessorSystem selectedSystem) {
        mSystemStore.updateSystemShowEnergySectionSetting(selectedSystem);
    }

    @Override
    public void updateUIOrganizationSettings(ProcessorSystem selectedSystem) {
        mSystemStore.updateUIOrganizationSettings(selectedSystem);
    }

    @Override
    public void deleteSystem(ProcessorSystem system) {
        mSystemStore.deleteSystem(system);
    }

    @Override
    public boolean updateSystemURL(ProcessorSystem system) {
        return mSystemStore.updateSystemURL(system);
    }

    @Override
    public boolean clearSystemRemoteCredentials(ProcessorSystem system) {
        return mSystemStore.clearSystemRemoteCredentials(system);
    }

    @Override
    public void updateHomeScreenCollapsed(ProcessorSystem system) {
        mSystemStore.updateHomeScreenCollapsed(system);
    }

    @Override
    public void updateSystemLogToken(ProcessorSystem system) {
        mSystemStore.updateSystemLogToken(system);
    }

    @Override
    public void updateDefaultSystemToken(String defaultSystemToken) {
        // Forwarded even though setDefaultSystem is ignored; getDefaultSystem does not read this
        // token.
        mSystemStore.updateDefaultSystemToken(defaultSystemToken);
    }

    /**
     * Ignored so the first-system rule can't be overridden.
     */
    @Override
    public void setDefaultSystem(ProcessorSystem defaultSystem) {
        // Do nothing, the default is always the first system
    }
}
