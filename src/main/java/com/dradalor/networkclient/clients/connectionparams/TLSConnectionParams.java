/*
 * Adds an optional key store to the port, URL and timeout settings.
 */
package com.dradalor.networkclient.clients.connectionparams;

import java.security.KeyStore;

public class TLSConnectionParams extends SocketConnectionParam {
    /**
     * Stays null until setKeyStore is called.
     */
    private KeyStore mKeyStore = null;

    public void setKeyStore(final KeyStore keyStore) {
        mKeyStore = keyStore;
    }

    public KeyStore getKeyStore() {
        return mKeyStore;
    }
}
