/*
 * Runs a bridge discovery on the local network and returns the discovered entry that equals the
 * currently connected bridge, or null if none matches. A listener given to the discovery helper
 * writes the match into a field and releases the semaphore that call is blocked on. Failure and
 * the Caseta-bridge callback also release it without setting a result. After the wait, discovery
 * is stopped and the field is returned.
 */
package com.dradalor.lutronconnect.common.callable;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.NoWifiException;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryHelper;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryListener;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

public class GetBridgeDataViaDiscoveryCallable implements TimedCallable<BridgeDiscoveryData> {

    //Wait for 15 seconds for discovery to complete
    private static final int DISCOVERY_TIMEOUT = 15 * 1000;
    private static final String LOGGER_TAG = GetBridgeDataViaDiscoveryCallable.class.getSimpleName();

    private final Context mContext;
    private final BridgeDiscoveryData mCurrentConnectedBridge;
    /**
     * Written by the listener and read by call after the semaphore wait; stays null when no
     * discovered bridge matches.
     */
    private BridgeDiscoveryData mBridgeToReturn = null;
    private Semaphore mSemaphore;

    public GetBridgeDataViaDiscoveryCallable(Context context, BridgeDiscoveryData currentConnectedBridge) {
        mContext = context;
        mCurrentConnectedBridge = currentConnectedBridge;
        mSemaphore = new Semaphore(0);
    }

    @Override
    public BridgeDiscoveryData call() throws Exception {


        // A null bridge is rejected up front because the match below compares each discovered
        // entry against it.
        if (mCurrentConnectedBridge == null) {
            throw new IllegalArgumentException("Current connect bridge passed is null");
        }

        BridgeDiscoveryHelper bridgeDiscoveryHelper = new BridgeDiscoveryHelper();

        try {
            bridgeDiscoveryHelper.startDiscovery(mContext, mBridgeDiscoveryListener);
            mSemaphore.acquire();
        } catch (NoWifiException e) {
            AppLog.e(LOGGER_TAG, "Wifi is turned off", e);
        } catch (InterruptedException e) {
            AppLog.e(LOGGER_TAG, "Bridge Discovery Task is Interrupted", e);
            //Restore the interrupted status
            Thread.currentThread().interrupt();
        } finally {
            stopWaitingForDiscovery();
        }

        // Reached after the normal wait, after Wi-Fi off and after interruption alike, so
        // discovery is stopped before any result is returned.
        bridgeDiscoveryHelper.stopDiscovery();
        AppLog.i(LOGGER_TAG, "Fetched Bridge's details : " + mBridgeToReturn);
        return mBridgeToReturn;
    }

    @Override
    public void setParams(List list) {

    }

    @Override
    public int getTimeout() {
        return DISCOVERY_TIMEOUT;
    }

    private BridgeDiscoveryListener mBridgeDiscoveryListener = new BridgeDiscoveryListener() {
        @Override
        public void onDiscoveredBridges(List<BridgeDiscoveryData> bridgeDataList) {
            AppLog.i(LOGGER_TAG, "List of discovered bridges received. List Size : "
                    + bridgeDataList.size());

            // Cleared first, so a later callback with no match does not leave an earlier result in
            // place.
            mBridgeToReturn = null;
            for (BridgeDiscoveryData bridgeDiscoveryData : bridgeDataList) {
                // Matching uses BridgeDiscoveryData.equals, and the first equal entry in the list
                // wins.
                if (bridgeDiscoveryData.equals(mCurrentConnectedBridge)) {
                    mBridgeToReturn = bridgeDiscoveryData;
                    break;
                }
            }

            stopWaitingForDiscovery();
        }


        @Override
        public void onFailed() {
            stopWaitingForDiscovery();
        }

        @Override
        public void onCasetaBridgeDiscovered() {
            stopWaitingForDiscovery();
        }
    };

    private void stopWaitingForDiscovery() {
        if (mSemaphore != null) {
            mSemaphore.release();
        }
    }
}
