/*
 * Bound Android service that tracks whether the shared TelnetManager connection is up, and lets
 * clients start a connection or send commands through it. On creation it takes the TelnetManager
 * instance and registers for disconnect callbacks. startConnectionProcess then picks one of three
 * paths: it reports an existing connection, records a disconnect when no network is available, or
 * registers for connect callbacks and reconnects on a background thread. The connect and
 * disconnect callbacks only update mConnectionState, and subclasses override them to add
 * behaviour. The public entry points synchronize on the service instance, and the connect thread
 * takes the same lock, so a reconnect does not run alongside sendCommands or onDestroy.
 */
package com.dradalor.lutronconnect.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ConnectionStateEnum;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.listener.TelnetConnectReceiver;
import com.dradalor.lutronconnect.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class BaseConnectionService extends BaseService implements TelnetConnectReceiver, TelnetDisconnectReceiver {
    private static final String TAG = BaseConnectionService.class.getSimpleName();

    /**
     * Null before onServiceCreated and after onDestroy. Every use checks for null except connect,
     * which is only reached from startConnectionProcess after its own null check.
     */
    private TelnetManager mTelnetManager = null;
    /**
     * Returned from onBind, so bound clients reach this instance through MyLocalBinder.getService.
     */
    private final IBinder mIBinder = new MyLocalBinder();

    /**
     * Starts as Disconnected. In this class only telnetConnected and telnetDisconnected change it.
     */
    protected ConnectionStateEnum mConnectionState = ConnectionStateEnum.Disconnected;

    public class MyLocalBinder extends Binder {
        public BaseConnectionService getService() {
            // Return this instance of BaseConnectionService so clients can call public methods
            return BaseConnectionService.this;
        }
    }

    @Override
    public synchronized void onServiceCreated() {
        if (!AppLog.isInitialized()) {
            AppLog.init(getApplicationContext());
        }
        debugLog("onCreate called");
        mTelnetManager = TelnetManager.getInstance();
        // Only disconnect callbacks are registered at creation. Connect callbacks are added later
        // in connect(), just before a reconnect is attempted.
        mTelnetManager.addTelnetDisconnectReceiver(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    /***
     * Telnet Connect and Disconnect
     * ***/

    public void telnetConnected() {
        debugLog("telnetConnected called!");
        mConnectionState = ConnectionStateEnum.Connected;
    }

    public void telnetDisconnected(final ConnectivityErrorEnum disconnectReason) {
        debugLog("telnetDisconnected called!");
        mConnectionState = ConnectionStateEnum.Disconnected;
    }

    private void connect() {
        debugLog("Connect called");
        // The receiver is registered before the thread starts, so a successful reconnect always
        // finds this service listening.
        mTelnetManager.addTelnetConnectReceiver(this);

        // The thread blocks on the service lock until the synchronized caller,
        // startConnectionProcess, returns. It then re-checks for null, because onDestroy may have
        // cleared the manager in the meantime.
        Thread connectThread = new Thread(() -> {
           synchronized (BaseConnectionService.this) {
               if (mTelnetManager != null) {
                   mTelnetManager.reconnectTelnet();
               }
           }
        });
        connectThread.start();
    }

    private synchronized void disconnect() {
        debugLog("disconnect called");
        if (mTelnetManager != null) {
            mTelnetManager.disconnectFromSocket();
            // After the socket drops, NO_CONNECTION is reported through telnetDisconnected, so
            // subclass overrides see this case too.
            telnetDisconnected(ConnectivityErrorEnum.NO_CONNECTION);
        }
    }

    public synchronized void sendCommands(String ... commands) {
        if (mTelnetManager != null) {
            mTelnetManager.sendCommands(commands);
        }
    }

    @Override
    public synchronized void onDestroy() {
        debugLog("onDestroy called.");
        if (mTelnetManager != null) {
            // Both receivers are removed because connect() may have added the connect receiver.
            // After this the manager holds no reference back to a destroyed service.
            mTelnetManager.removeTelnetDisconnectReceiver(this);
            mTelnetManager.removeTelnetConnectReceiver(this);
            mTelnetManager = null;
        }
        super.onDestroy();
    }

    private void debugLog(String text) {
        AppLog.d(TAG, getClass().getSimpleName() + ": " + text);
    }

    /********************
     * Methods to be accessed by the activity
     *******************************/

    public synchronized void startConnectionProcess() {
        debugLog("startConnectionProcess called!");
        if (mTelnetManager != null) {
            // Example: if the manager is already connected, state becomes Connected with no
            // reconnect. With no network, disconnect reports NO_CONNECTION. Otherwise a background
            // reconnect starts. A null manager means nothing happens.
            if (mTelnetManager.isConnected()) {
                telnetConnected();
            } else {
                if (!GeneralHelper.isNetworkAvailable(this)) {
                    debugLog("Network(Mobile data/Wifi) not available while trying to connect");
                    //Network(Mobile data/Wifi) not available while trying to connect
                    disconnect();
                } else {
                    debugLog("Connect process started");
                    //Connect process started
                    connect();
                }
            }
        }
    }
}
