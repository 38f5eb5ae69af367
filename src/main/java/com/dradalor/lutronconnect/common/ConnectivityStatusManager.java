/*
 * Keeps a singleton registry of ConnectivityStatusListener objects and registers one
 * ConnectivityStatusReceiver for the network connectivity broadcast according to whether that
 * registry is empty. Adding a listener to an empty set registers the receiver, and removing the
 * last listener unregisters it. Both changes are synchronized on the singleton, and
 * getConnectivityListeners hands out the listener set.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dradalor.lutronconnect.receiver.ConnectivityStatusReceiver;

import java.util.Set;

public class ConnectivityStatusManager {
    private static final String TAG = ConnectivityStatusManager.class.getSimpleName();

    private final Set<ConnectivityStatusListener> mConnectivityStatusListeners;
    private final ConnectivityStatusReceiver mConnectivityStatusReceiver;

    private ConnectivityStatusManager() {
        mConnectivityStatusListeners = new DradalorWeakSet<>();
        mConnectivityStatusReceiver = new ConnectivityStatusReceiver();
    }

    public static ConnectivityStatusManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The emptiness check runs before the add, so only the call that finds the set empty registers
     * the receiver; later calls just add their listener.
     */
    synchronized void startMonitoringConnection(final Context appContext,
                                                final ConnectivityStatusListener connectivityStatusListener) {
        AppLog.d(TAG, "startMonitoringConnection called");
        if (mConnectivityStatusListeners.isEmpty()) {
            AppLog.d(TAG, "Listener size is empty, so registering a broadcast receiver");
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(mConnectivityStatusReceiver, filter);
        }
        AppLog.d(TAG, "Adding connectivity state change listener");
        mConnectivityStatusListeners.add(connectivityStatusListener);
    }

    /**
     * The receiver is unregistered only when the set is empty after the removal. If the receiver
     * is not registered at that point, for instance when a listener that was never added is
     * removed while the set is already empty, Android throws IllegalArgumentException, which is
     * logged and not propagated.
     */
    synchronized void stopMonitoringConnection(final Context appContext,
                                               final ConnectivityStatusListener connectivityStatusListener) {
        AppLog.d(TAG, "stopMonitoringConnection - Removing connectivity state change listener");
        mConnectivityStatusListeners.remove(connectivityStatusListener);

        if (mConnectivityStatusListeners.isEmpty()) {
            try {
                AppLog.d(TAG, "Listener size is now empty, so un-registering the broadcast receiver");
                appContext.unregisterReceiver(mConnectivityStatusReceiver);
            } catch (IllegalArgumentException e){
                AppLog.e(TAG,"Error Occurred: Unable to unregister MonitoringConnection", e);
            }
        }
    }

    public Set<ConnectivityStatusListener> getConnectivityListeners() {
        return mConnectivityStatusListeners;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHelper {
        private static final ConnectivityStatusManager INSTANCE = new ConnectivityStatusManager();
    }
}
