/*
 * Declares storage for a single setup session backup: save it, read it back, delete it.
 */
package com.dradalor.bridgesetup.interfaces;

import com.dradalor.bridgesetup.SetupSessionBackup;

public interface IBackupCache {
    void saveBackup(SetupSessionBackup backup);

    SetupSessionBackup getBackup();

    void deleteBackup();
}
