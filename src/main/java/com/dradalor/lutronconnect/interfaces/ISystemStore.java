/*
 * Defines storage for ProcessorSystem records: listing, counting, fetching by integer id, saving,
 * deleting, and updating either the whole record or single settings such as name, URL, photo path
 * or log token. It also tracks a default system and a default-system token. The default-system
 * getter may throw SystemNotLoadedException, while updateSystemURL and
 * clearSystemRemoteCredentials return a boolean.
 */
package com.dradalor.lutronconnect.interfaces;

import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

public interface ISystemStore {
    List<ProcessorSystem> getSystems();

    ProcessorSystem getSystem(int id);
    void deleteSystem(ProcessorSystem system);
    void updateSystem(ProcessorSystem processorSystem);
    int getSystemCount();
    void saveNewSystem(ProcessorSystem processorSystem);
    boolean updateSystemURL(ProcessorSystem processorSystem);
    void updateUIOrganizationSettings(ProcessorSystem processorSystem);
    void updateSystemName(ProcessorSystem processorSystem);
    void updateSystemLogToken(ProcessorSystem processorSystem);
    void updateSystemHidePhotoSetting(ProcessorSystem processorSystem);
    void updateSystemShowEnergySectionSetting(ProcessorSystem processorSystem);
    void updatePhotoPath(ProcessorSystem processorSystem);
    void updateDefaultSystemToken(String token);
    void updateHomeScreenCollapsed(ProcessorSystem processorSystem);
    void setDefaultSystem(ProcessorSystem processorSystem);
    ProcessorSystem getDefaultSystem() throws SystemNotLoadedException;
    boolean clearSystemRemoteCredentials(ProcessorSystem system);
}
