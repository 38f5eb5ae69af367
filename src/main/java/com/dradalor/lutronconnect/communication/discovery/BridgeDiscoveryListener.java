package com.dradalor.lutronconnect.communication.discovery;

import java.util.List;

/**
 * Receives the one outcome of a bridge discovery.
 */
public interface BridgeDiscoveryListener {
    /**
     * Connect bridges were found on the local network.
     */
    void onDiscoveredBridges(List<BridgeDiscoveryData> discoveredBridges);

    /**
     * No Connect bridge was found, but a bridge of another kind (Caseta) was.
     */
    void onCasetaBridgeDiscovered();

    /**
     * No bridge was found before the discovery timed out.
     */
    void onFailed();
}
