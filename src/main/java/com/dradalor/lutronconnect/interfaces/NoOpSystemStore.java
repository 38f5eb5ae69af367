/*
 * System store that keeps nothing: every query reports an empty state and every mutation is
 * ignored.
 */
package com.dradalor.lutronconnect.interfaces;

import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.Collections;
import java.util.List;

public class NoOpSystemStore implements ISystemStore {

    @Override
    public List<ProcessorSystem> getSystems() {
        // Collections.emptyList() is immutable, so a caller that tries to add to the returned list
        // gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public ProcessorSystem getSystem(int id) {
        // Returns null rather than throwing for any id, so callers must null-check the result.
        return null;
    }

    @Override
    public void deleteSystem(ProcessorSystem system) {

    }

    @Override
    public void updateSystem(ProcessorSystem processorSystem) {

    }

    @Override
    public int getSystemCount() {
        // Zero, consistent with the empty list from getSystems.
        return 0;
    }

    @Override
    public void saveNewSystem(ProcessorSystem processorSystem) {

    }

    @Override
    public boolean updateSystemURL(ProcessorSystem processorSystem) {
        // False, as no stored system exists whose URL could change.
        return false;
    }

    @Override
    public void updateUIOrganizationSettings(ProcessorSystem processorSystem) {

    }

    @Override
    public void updateSystemName(ProcessorSystem processorSystem) {

    }

    @Override
    public void updateSystemLogToken(ProcessorSystem processorSystem) {

    }

    @Override
    public void updateSystemHidePhotoSetting(ProcessorSystem processorSystem) {

    }

    @Override
    public void updateSystemShowEnergySectionSetting(ProcessorSystem processorSystem) {

    }

    @Override
    public void updatePhotoPath(ProcessorSystem processorSystem) {

    }

    @Override
    public void updateDefaultSystemToken(String token) {

    }

    @Override
    public void updateHomeScreenCollapsed(ProcessorSystem processorSystem) {

    }

    @Override
    public void setDefaultSystem(ProcessorSystem processorSystem) {

    }

    @Override
    public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        // Unlike the other queries this throws, so code asking for the default system must handle
        // SystemNotLoadedException even in a no-op session.
        throw new SystemNotLoadedException();
    }

    @Override
    public boolean clearSystemRemoteCredentials(ProcessorSystem system) {
        // False, as no stored credentials exist to clear.
        return false;
    }

}
