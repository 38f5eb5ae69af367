package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.listener.IBridgeIPResponseReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.BridgeIPResponseModel;

import java.util.Set;

/**
 * Receives the bridge's answers to the /ipAddress request and passes them on to the screens and
 * tasks that wait for them. It remembers the last address the bridge reported, for as long as the
 * connection lasts (until {@link #reset()}).
 */
public final class BridgeIPResponseManager implements IBridgeIPResponseReceiver {

    private static final String LOGGER_TAG = BridgeIPResponseManager.class.getSimpleName();

    private static final BridgeIPResponseManager INSTANCE = new BridgeIPResponseManager();

    /**
     * Hears the outcome of an /ipAddress request.
     */
    public interface BridgeIPAddressReceiver {
        /**
         * The bridge told its IP address.
         */
        void onBridgeIPReceived(String bridgeIPAddress);

        /**
         * The bridge answered the request with an error.
         */
        void onBridgeIPExceptionReceived(ConnectivityErrorEnum connectivityError);
    }

    /**
     * Members are held weakly, so a receiver that was never removed does not stay alive. Every
     * access locks the set itself.
     */
    private final Set<BridgeIPAddressReceiver> mReceivers = new DradalorWeakSet<>();
    /**
     * Volatile so a reader on another thread sees the latest address without taking the receivers'
     * lock.
     */
    private volatile String mBridgeIPAddress;

    private BridgeIPResponseManager() {
        //singleton
    }

    public static BridgeIPResponseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts listening to the connection for the bridge's answers.
     */
    public void intialize() {
        TelnetManager.getInstance().addBridgeIPAddressResponseReceiver(this);
    }

    /**
     * Stops listening, forgets the receivers and the last address.
     */
    public void reset() {
        // Unhooked from the connection before clearing, so later answers no longer reach this
        // manager.
        TelnetManager.getInstance().removeBridgeIPAddressResponseReceiver(this);
        synchronized (mReceivers) {
            mReceivers.clear();
        }
        mBridgeIPAddress = null;
    }

    public void addBridgeIPAddressReceiver(final BridgeIPAddressReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.add(receiver);
        }
    }

    public void removeBridgeIPAddressReceiver(final BridgeIPAddressReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    /**
     * @return the last IP address the bridge reported on this connection, or null.
     */
    public String getBridgeIPAddress() {
        return mBridgeIPAddress;
    }

    @Override
    public void onGetBridgeIPResponse(final BridgeIPResponseModel bridgeIPResponseModel) {
        final String bridgeIPAddress = bridgeIPResponseModel != null ? bridgeIPResponseModel.getBridgeIPAddress() : null;
        AppLog.i(LOGGER_TAG, "Bridge IP address received");
        // Stored before notifying, so a receiver that calls getBridgeIPAddress() sees the new
        // value. A null model stores null.
        mBridgeIPAddress = bridgeIPAddress;
        // Loops over a copy and calls the receivers outside the lock, so a receiver may add or
        // remove receivers from its callback.
        for (final BridgeIPAddressReceiver receiver : receivers()) {
            receiver.onBridgeIPReceived(bridgeIPAddress);
        }
    }

    @Override
    public void onBridgeIPException(final ConnectivityErrorEnum connectivityError) {
        AppLog.i(LOGGER_TAG, "Bridge IP address request failed: " + connectivityError);
        for (final BridgeIPAddressReceiver receiver : receivers()) {
            receiver.onBridgeIPExceptionReceived(connectivityError);
        }
    }

    /**
     * The copy is taken under the lock; the callbacks then run without holding it.
     */
    private BridgeIPAddressReceiver[] receivers() {
        synchronized (mReceivers) {
            return mReceivers.toArray(new BridgeIPAddressReceiver[0]);
        }
    }
}
