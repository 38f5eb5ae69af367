/*
 * Bound service that makes sure the bridge connection is up before it either activates a scene or
 * sends a query through GeofenceTransitionService. A client first sets the transition service,
 * then calls checkConnectionForActivation or checkConnectionForLEDQuery. These store the request
 * in mDeviceId, mButtonId and mReadyToActivate and then run startConnection. When the manager
 * reports connected, the request goes out at once; otherwise one reconnect is tried through the
 * base class, and the telnetConnected override reruns startConnection once it succeeds. Failures
 * are passed to handleNoConnection on the main thread, and cleanUp unregisters the callbacks and
 * re-arms the single retry.
 */
package com.dradalor.lutronconnect.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class GeofenceConnectionService extends BaseConnectionService {
    private static final String TAG = GeofenceConnectionService.class.getSimpleName();

    private int mDeviceId;
    private int mButtonId;

    private GeofenceTransitionService mGeofenceTransitionService;
    /**
     * Separate from the base class's private field of the same name. Both are set from
     * TelnetManager.getInstance() during onServiceCreated.
     */
    private TelnetManager mTelnetManager = null;
    /**
     * Replaces the base binder, so clients receive a GeofenceConnectionService through
     * GeofenceConnectionBinder.
     */
    private final IBinder mIBinder = new GeofenceConnectionBinder();

    /**
     * Limits reconnect attempts to one until cleanUp resets it to zero.
     */
    private int mConnectionCount = 0;
    /**
     * Chooses what startConnection sends: true activates the scene for mDeviceId and mButtonId,
     * false sends the LED query.
     */
    private boolean mReadyToActivate= true;

    @Override
    public void onServiceCreated() {
        super.onServiceCreated();
        mTelnetManager = TelnetManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent){
        debugLog("onUnbind and Service stopped");
        // Stops the service as soon as a client unbinds, so it only lives while it is bound.
        stopSelf();
        return super.onUnbind(intent);
    }


    public class GeofenceConnectionBinder extends Binder {
        public GeofenceConnectionService getService() {
            // Return this instance of GeofenceConnectionService so clients can call public methods
            return GeofenceConnectionService.this;
        }
    }

    /**
     * Must be called before either check method, because startConnection and telnetDisconnected
     * use this reference directly.
     */
    public void setGeofenceTransitionService(GeofenceTransitionService geofenceTransitionService) {
        mGeofenceTransitionService = geofenceTransitionService;
    }

    public void checkConnectionForActivation(int deviceId, int buttonId) {
        mDeviceId = deviceId;
        mButtonId = buttonId;
        mReadyToActivate= true;
        debugLog("Checking connection to activate scene.");
        startConnection();
    }

    /**
     * Leaves mDeviceId and mButtonId unchanged; they are not read while mReadyToActivate is false.
     */
    public void checkConnectionForLEDQuery() {
        mReadyToActivate= false;
        debugLog("Checking connection to query LED.");
        startConnection();
    }

    private synchronized void startConnection() {
        if (mTelnetManager != null && mTelnetManager.isConnected()) {
            debugLog("Inside startConnection. Ready to send Commands");
            if (mReadyToActivate) {
                debugLog("Time to activate scene");
                mGeofenceTransitionService.activateScene(mDeviceId, mButtonId);
            } else {
                debugLog("Sending query to check if geofencing scene is on");
                mGeofenceTransitionService.sendQueryCommand();
            }
        } else if (mConnectionCount < 1) {
            if (!GeneralHelper.isAppForeground(this)) {
                TelnetManager.getInstance().onAppStateNotRunning();
            }
            debugLog("Inside startConnection. Try to recreate connection only one time");
            mConnectionCount = 1;
            // The base flow reports back through the overrides below: telnetConnected retries
            // startConnection, and a missing network reports NO_CONNECTION to telnetDisconnected.
            super.startConnectionProcess();
        }
    }

    @Override
    public void telnetConnected() {
        debugLog("Connected to the bridge for geofencing!");
        // Sends the pending request, then swaps listeners so that only a later drop is reported,
        // not further connects.
        startConnection();
        mTelnetManager.removeTelnetConnectReceiver(this);
        mTelnetManager.addTelnetDisconnectReceiver(this);

    }

    @Override
    public void telnetDisconnected(final ConnectivityErrorEnum disconnectReason) {
        AppLog.e(TAG, "Failed to connect to the bridge with error message:\n" + disconnectReason.toString());
        // NONE is only logged. Any other reason unregisters this service and notifies the
        // transition service, posted to the main looper so handleNoConnection runs on the main
        // thread whichever thread reported the failure.
        if (disconnectReason != ConnectivityErrorEnum.NONE) {
            AppLog.i(TAG, "telnetDisconnected called");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mTelnetManager.removeTelnetDisconnectReceiver(GeofenceConnectionService.this);
                    mGeofenceTransitionService.handleNoConnection();
                }
            });
        }
    }

    public void cleanUp() {
        if (mTelnetManager != null) {
            mTelnetManager.removeTelnetDisconnectReceiver(this);
            mTelnetManager.removeTelnetConnectReceiver(this);
        }
        // Resetting the counter lets the next check try one reconnect again.
        mConnectionCount = 0;
    }

    private void debugLog(String text) {
        AppLog.d(TAG, text);
    }
}
