package com.dradalor.lutronconnect.common;

/**
 * This interface can be implemented by any class that wants be notified regarding
 * the connectivity status of Android, i.e. if it is Connected to a Network/Internet
 *
 */
public interface ConnectivityStatusListener {

    /**
     * Called when the device gains a network connection.
     */
    void onNetworkConnected();
}
