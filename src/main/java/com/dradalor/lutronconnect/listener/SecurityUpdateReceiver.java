package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.model.DradalorIntegrationObject;

/**
 * This interface needs to be implemented by classes that need to listen to lock/unlock status updates.
 */
public interface SecurityUpdateReceiver extends DradalorIntegrationObject {
    /**
     * This method will be used to set the UI according to lock/unlock status.
     *
     * @param locked true-updates the ui to lock state,
     *               false-updates the ui to unlock state.
     */
    void securityModeReceived(boolean locked);
}
