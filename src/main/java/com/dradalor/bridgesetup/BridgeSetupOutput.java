package com.dradalor.bridgesetup;

/**
 * The result handed to BridgeSetupListener.setupComplete: the bridge's address and MAC, its
 * device class and the pairing output (null when setup finished without pairing).
 */
public class BridgeSetupOutput {
    /**
     * All fields stay null until set; nothing here checks that they were filled.
     */
    private String mIPAddress;
    private String mMacAddress;
    private PairingOutput mPairingOutput;
    private String mDeviceClass;

    /**
     * The states that post SetupComplete fill this object; the session passes it to the listener
     * as it is.
     */
    public void setIPAddress(String ipAddress) {
        mIPAddress = ipAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public PairingOutput getPairingOutput() {
        return mPairingOutput;
    }

    public void setPairingOutput(PairingOutput pairingOutput) {
        mPairingOutput = pairingOutput;
    }

    public void setDeviceClass(String deviceClass) {
        mDeviceClass = deviceClass;
    }
}
