package com.dradalor.lutronconnect.listener;

/**
 * Callback method for HomeTheaterRx and AP2 fragment to update home theater green mode value
 */
public interface GreenModeReceiver {
    /**
     * <p>Method to call whenever green mode is update</p>
     *
     * @param integrationId id associated with the green mode
     * @param level         green mode Level
     */
    void greenModeCommandReceived(int integrationId, int level);
}
