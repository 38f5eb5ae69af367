/*
 * Reacts to connectivity-change broadcasts by telling every listener registered with the shared
 * ConnectivityStatusManager that the network is connected, but only when a network is available at
 * that moment.
 */
package com.dradalor.lutronconnect.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ConnectivityStatusListener;
import com.dradalor.lutronconnect.common.ConnectivityStatusManager;
import com.dradalor.lutronconnect.common.GeneralHelper;

public class ConnectivityStatusReceiver extends BaseReceiver {

    private static final String TAG = ConnectivityStatusReceiver.class.getSimpleName();

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            AppLog.d(TAG, "onReceive - method called for CONNECTIVITY_ACTION");

            // Losing a network also fires this action, so this check keeps a disconnection from
            // being reported to listeners as a connection.
            if (GeneralHelper.isNetworkAvailable(context)) {
                alertConnectivityStatusListeners();
            }
        }

    }

    private void alertConnectivityStatusListeners() {
        AppLog.d(TAG,"alert connectivity status listeners");

        // The listener collection is fetched from the singleton on each broadcast, so listeners
        // registered since the last broadcast are included.
        for (ConnectivityStatusListener listener : ConnectivityStatusManager.getInstance().getConnectivityListeners()) {
            listener.onNetworkConnected();
        }
    }

}
