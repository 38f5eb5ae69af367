package com.dradalor.lutronconnect.listener;

/**
 * interface for notifying connection state change
 */
public interface OnConnectionStateListener {
    /**
     * This will be called whenever the device is now offline
     */
    void onConnectionDisconnect();

    /**
     * This will be called whenever the device cycles from offline to online
     */
    void onConnectionReconnect();
}
