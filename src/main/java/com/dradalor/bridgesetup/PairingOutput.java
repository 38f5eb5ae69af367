package com.dradalor.bridgesetup;

import java.security.KeyPair;

/**
 * What pairing yields: the bridge root certificate and the app certificate the bridge signed, both
 * PEM, and the key pair the app certificate was requested for. It carries the private key.
 */
public class PairingOutput {
    /**
     * PEM text as received; nothing here checks its format.
     */
    private String mBridgeRootCert;
    private String mAppLocalCert;
    /**
     * Holds the private key: anything that stores, logs or backs up this object carries the key
     * too.
     */
    private KeyPair mAppSystemKeyPair;

    public String getBridgeRootCert() {
        return mBridgeRootCert;
    }

    public void setBridgeRootCert(String bridgeRootCert) {
        mBridgeRootCert = bridgeRootCert;
    }

    public String getAppLocalCert() {
        return mAppLocalCert;
    }

    public void setAppLocalCert(String appLocalCert) {
        mAppLocalCert = appLocalCert;
    }

    public KeyPair getAppSystemKeyPair() {
        return mAppSystemKeyPair;
    }

    public void setAppSystemKeyPair(KeyPair appSystemKeyPair) {
        mAppSystemKeyPair = appSystemKeyPair;
    }
}
