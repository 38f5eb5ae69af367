package com.dradalor.lutronconnect.communication.discovery;

import android.content.Context;

import com.dradalor.lutronconnect.common.lhcexceptions.NoWifiException;
import com.dradalor.sharedutils.CommonUtils;

/**
 * Starts and stops one discovery of the bridges on the local Wi-Fi network; the outcome goes to
 * the listener given to {@link #startDiscovery(Context, BridgeDiscoveryListener)}.
 */
public class BridgeDiscoveryHelper {

    private BridgeDiscoveryServiceThread mDiscoveryThread;

    /**
     * Starts the discovery on its own thread; a discovery already running is stopped first.
     *
     * @throws NoWifiException when Wi-Fi is off, as the discovery runs over Wi-Fi only.
     */
    public synchronized void startDiscovery(final Context context, final BridgeDiscoveryListener listener)
            throws NoWifiException {
        // Checked before the running discovery is stopped, so with Wi-Fi off a discovery that is
        // already running keeps going.
        if (!CommonUtils.isWiFiAvailable(context)) {
            throw new NoWifiException();
        }
        // Only one discovery thread runs at a time. The old one is stopped before the field is
        // replaced, so it is never left running unreferenced.
        stopDiscovery();
        mDiscoveryThread = new BridgeDiscoveryServiceThread(context, listener, null);
        mDiscoveryThread.start();
    }

    /**
     * Stops the running discovery, if any; its listener is not called any more.
     */
    public synchronized void stopDiscovery() {
        if (mDiscoveryThread != null) {
            mDiscoveryThread.stopDiscovery();
            // Cleared so that a second call does nothing.
            mDiscoveryThread = null;
        }
    }
}
