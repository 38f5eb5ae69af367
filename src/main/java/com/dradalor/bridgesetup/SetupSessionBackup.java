package com.dradalor.bridgesetup;

import com.dradalor.bridgesetup.enums.PairingRoleEnum;

/**
 * Immutable snapshot of a setup session, except the IP address, which can be updated after restore
 * because the bridge may have moved. Holds the OAuth token and the pairing output with keys, so it
 * carries credentials.
 */
public class SetupSessionBackup {
    private final PairingRoleEnum mRole;
    private final String mOAuthToken;
    private final String mMacAddress;
    private final PairingOutput mPairingOutput;
    private final boolean mExpectNetworkToInterfere;
    private final boolean mWorkaroundRequired;
    private final boolean mWorkaroundApplied;
    private final boolean mHadPairer;
    private final long mWaitForNoUpdateStartTime;
    private final String mDeviceClass;
    /**
     * Not final: the only field setIpAddress can change.
     */
    private String mIPAddress;

    /**
     * Snapshot of the setup session state.
     *
     * @param hadPairer                 - if a pairer existed
     * @param workaroundRequired        - If the firmware is too old and requires the workaround.
     * @param expectNetworkToInterfere  - If the bridge says the network interface will interfere with cloud comms.
     * @param workaroundApplied         - If the workaround has been applied.
     * @param OAuthToken                - OAuth token for cloud comms
     * @param role                      - What role we should perform on this bridge.
     * @param macAddress                - Unique identifier for this bridge.
     * @param deviceClass               - Bridge type associated to this device.
     * @param IPAddressAtTimeOfBackup   - IP of the bridge at the time of the backup. IP can change.
     * @param pairingOutput             - Output of the result from pairing. This holds certs and keys.
     * @param waitForNoUpdateStartTime  - time at when we first started waiting for no update.
     */
    public SetupSessionBackup(boolean hadPairer,
                              boolean workaroundRequired,
                              boolean expectNetworkToInterfere,
                              boolean workaroundApplied,
                              String OAuthToken,
                              PairingRoleEnum role,
                              String macAddress,
                              String deviceClass,
                              String IPAddressAtTimeOfBackup,
                              PairingOutput pairingOutput,
                              long waitForNoUpdateStartTime) {
        mHadPairer = hadPairer;
        mWorkaroundRequired = workaroundRequired;
        mExpectNetworkToInterfere = expectNetworkToInterfere;
        mWorkaroundApplied = workaroundApplied;
        mOAuthToken = OAuthToken;
        mRole = role;
        mMacAddress = macAddress;
        mDeviceClass = deviceClass;
        // The IP is only the address at backup time and may be stale when this snapshot is
        // restored.
        mIPAddress = IPAddressAtTimeOfBackup;
        mPairingOutput = pairingOutput;
        mWaitForNoUpdateStartTime = waitForNoUpdateStartTime;
    }

    public boolean hadPairer() {
        return mHadPairer;
    }

    public boolean isWorkaroundRequired() {
        return mWorkaroundRequired;
    }

    public boolean getExpectNetworkToInterfere() {
        return mExpectNetworkToInterfere;
    }

    public boolean isWorkaroundApplied() {
        return mWorkaroundApplied;
    }

    public String getOAuthToken() {
        return mOAuthToken;
    }

    /**
     * Returns the pairing role passed as role to the constructor, despite the getter name.
     */
    public PairingRoleEnum getUserMode() {
        return mRole;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getIpAddress() {
        return mIPAddress;
    }

    /**
     * Lets a restored session record the bridge's current IP once it is found again.
     */
    public void setIpAddress(String IpAddress) {
        mIPAddress = IpAddress;
    }

    public PairingOutput getPairingOutput() {
        return mPairingOutput;
    }

    /**
     * Start of the wait for no update, kept so a restored session can resume that wait rather than
     * restart it.
     */
    public long getWaitForNoUpdateStartTime() {
        return mWaitForNoUpdateStartTime;
    }

    public String getDeviceClass() {
        return mDeviceClass;
    }
}
