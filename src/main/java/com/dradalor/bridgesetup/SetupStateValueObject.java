/*
 * Holds the mutable state of one bridge setup run: fixed collaborators (the pairer, the login
 * communicator and an optional firmware troubleshooter) plus values filled in as setup proceeds,
 * such as the token, pairing output, network interface and workaround flags. Callers read and
 * write it through plain getters and setters, with no synchronization. copyAndClearTransientData
 * starts a fresh run that keeps the collaborators, role, IP, MAC and device class and drops
 * everything else.
 */
package com.dradalor.bridgesetup;

import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.bridgesetup.interfaces.IFirmwareTroubleshooter;
import com.dradalor.cloudthings.DeviceLoginCommunicator;
import com.dradalor.leaplib.leapmodel.LeapNetworkInterfaceModel;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;

public class SetupStateValueObject {
    private final BridgePairer mBridgePairer;
    private final DeviceLoginCommunicator mCommunicator;
    private final IFirmwareTroubleshooter mFirmwareTroubleshooter;
    private final boolean mFirmwareUpdateWorkaroundRequired;
    /**
     * Null until setToken is called; it is not passed to the constructor.
     */
    private String mToken;
    private String mIPAddress;
    private boolean mFirmwareUpdateWorkaroundApplied;
    private boolean mExpectNetworkToInterfere;
    private LeapNetworkInterfaceModel mEthernetNetworkInterface;
    private String mMacAddress;
    private PairingOutput mPairingOutput;
    private PairingRoleEnum mRole;
    /**
     * Stays 0 until setWaitForNoUpdateStartTime is called, and goes back to 0 in
     * copyAndClearTransientData.
     */
    private long mWaitForNoUpdateStartTime;
    private DeviceFinderTypeEnum[] mDeviceFinderTypes;
    private String mDeviceClass;

    /**
     * The IP argument is stored as the starting address and may be replaced later with
     * setIpAddress.
     */
    public SetupStateValueObject(BridgePairer bridgePairer, DeviceLoginCommunicator communicator, IFirmwareTroubleshooter firmwareTroubleshooter, PairingRoleEnum role, String IP/*previously saved IP*/, String macAddress, String deviceClass) {
        mBridgePairer = bridgePairer;
        mCommunicator = communicator;
        mFirmwareTroubleshooter = firmwareTroubleshooter;
        mRole = role;
        mIPAddress = IP;
        mMacAddress = macAddress;
        mDeviceClass = deviceClass;
        // The workaround counts as required exactly when a troubleshooter is supplied; a null
        // troubleshooter means false, and this cannot change afterwards.
        mFirmwareUpdateWorkaroundRequired = firmwareTroubleshooter != null;
    }

    /**
     * Builds a new object from the constructor fields only, passing the current IP (including any
     * setIpAddress change) and MAC. The token, pairing output, ethernet interface and finder types
     * become null, both settable flags become false and the wait start time becomes 0. The
     * collaborators are shared by reference, not copied.
     */
    public SetupStateValueObject copyAndClearTransientData() {
        return new SetupStateValueObject(mBridgePairer, mCommunicator, mFirmwareTroubleshooter, mRole, mIPAddress, mMacAddress, mDeviceClass);
    }

    public BridgePairer getBridgePairer() {
        return mBridgePairer;
    }

    public IFirmwareTroubleshooter getFirmwareTroubleshooter() {
        return mFirmwareTroubleshooter;
    }

    public boolean isFirmwareUpdateWorkaroundRequired() {
        return mFirmwareUpdateWorkaroundRequired;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getIpAddress() {
        return mIPAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIPAddress = ipAddress;
    }

    public boolean isFirmwareUpdateWorkaroundApplied() {
        return mFirmwareUpdateWorkaroundApplied;
    }

    public void setFirmwareUpdateWorkaroundApplied(boolean firmwareUpdateWorkaroundApplied) {
        mFirmwareUpdateWorkaroundApplied = firmwareUpdateWorkaroundApplied;
    }

    public boolean getExpectNetworkToInterfere() {
        return mExpectNetworkToInterfere;
    }

    public void setExpectNetworkToInterfere(boolean expectNetworkToInterfere) {
        mExpectNetworkToInterfere = expectNetworkToInterfere;
    }

    public LeapNetworkInterfaceModel getEthernetNetworkInterface() {
        return mEthernetNetworkInterface;
    }

    public void setEthernetNetworkInterface(LeapNetworkInterfaceModel ethernetNetworkInterface) {
        mEthernetNetworkInterface = ethernetNetworkInterface;
    }

    public String getMacAddress() {
        if(mMacAddress == null)
            return null;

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

    public PairingRoleEnum getUserRole() {
        return mRole;
    }

    public long getWaitForNoUpdateStartTime() {
        return mWaitForNoUpdateStartTime;
    }

    public void setWaitForNoUpdateStartTime(long waitForNoUpdateStartTime) {
        this.mWaitForNoUpdateStartTime = waitForNoUpdateStartTime;
    }

    public DeviceLoginCommunicator getCommunicator() {
        return mCommunicator;
    }

    /**
     * Stores the given array reference itself, so later changes the caller makes to that array
     * show through getBridgeFinderTypes.
     */
    public void setBridgeFinderTypes(DeviceFinderTypeEnum[] mBridgeFinderTypes) {
        this.mDeviceFinderTypes = mBridgeFinderTypes;
    }

    public DeviceFinderTypeEnum[] getBridgeFinderTypes() {
        return mDeviceFinderTypes;
    }

    public String getDeviceClass() {
        return mDeviceClass;
    }
}
