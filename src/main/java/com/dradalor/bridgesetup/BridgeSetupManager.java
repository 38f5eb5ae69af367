package com.dradalor.bridgesetup;

import android.content.Context;

import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.bridgesetup.interfaces.IBackupCache;
import com.dradalor.bridgesetup.interfaces.IFirmwareTroubleshooter;
import com.dradalor.bridgesetup.setupstates.FWTroubleshootWaitingForNoUpdate;
import com.dradalor.bridgesetup.setupstates.Idle;
import com.dradalor.cloudthings.DeviceLoginCommunicator;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;

/**
 * Makes bridge setup sessions. Sessions are independent of each other; several may exist at once
 * (one per integration that can be revoked, for example).
 */
public class BridgeSetupManager {

    private static BridgeSetupManager sInstance;

    private BridgeSetupManager() {
    }

    /**
     * Synchronized so that two threads calling at once make a single instance.
     */
    public static synchronized BridgeSetupManager getInstance() {
        if (sInstance == null) {
            sInstance = new BridgeSetupManager();
        }
        return sInstance;
    }

    /**
     * Makes a session for the bridge at ipAddress. The session starts when connect() is called.
     *
     * @param macAddress             MAC the bridge must report, or null to take any bridge at the address
     * @param bridgePairer           null when only the firmware workaround is to run
     * @param firmwareTroubleshooter null turns the firmware workaround off
     * @param backupCache            null keeps no backup; with one, a session that was waiting for the
     *                               bridge to update after the workaround resumes that wait
     */
    public BridgeSetupSession newSession(Context context, BridgeSetupListener listener, PairingRoleEnum role,
                                         DeviceFinderTypeEnum[] bridgeFinderTypes, String ipAddress,
                                         String macAddress, String deviceClass, BridgePairer bridgePairer,
                                         DeviceLoginCommunicator communicator,
                                         IFirmwareTroubleshooter firmwareTroubleshooter,
                                         IBackupCache backupCache) {
        SetupSessionBackup backup = backupCache != null ? backupCache.getBackup() : null;
        // Resuming needs both the workaround flag in the backup and a troubleshooter to continue
        // with; in every other case a backup is dropped and setup starts from Idle.
        if (backup != null && backup.isWorkaroundApplied() && firmwareTroubleshooter != null) {
            return resumeSession(context, listener, bridgeFinderTypes, backup, bridgePairer, communicator,
                    firmwareTroubleshooter, backupCache);
        }
        // Also reached when the workaround was applied but no troubleshooter was passed.
        if (backup != null) {
            // Nothing to resume: the backup was taken before the workaround changed the bridge.
            backupCache.deleteBackup();
        }

        BridgeSetupSession session = new BridgeSetupSession(context, listener, role, bridgeFinderTypes,
                ipAddress, macAddress, deviceClass, bridgePairer, communicator, firmwareTroubleshooter, backupCache);
        // connect() runs the state machine from this state.
        session.setFirstState(new Idle(session.getContext(), session.getValueObject()));
        return session;
    }

    /**
     * The workaround was applied and the bridge was power cycled before the app went away; the
     * session waits again for the bridge to report that it has no update pending.
     */
    private BridgeSetupSession resumeSession(Context context, BridgeSetupListener listener,
                                             DeviceFinderTypeEnum[] bridgeFinderTypes, SetupSessionBackup backup,
                                             BridgePairer bridgePairer, DeviceLoginCommunicator communicator,
                                             IFirmwareTroubleshooter firmwareTroubleshooter, IBackupCache backupCache) {
        // Role, addresses and device class come from the backup, not from the arguments; the
        // caller's pairer is used only if the backed-up session had one.
        BridgeSetupSession session = new BridgeSetupSession(context, listener, backup.getUserMode(),
                bridgeFinderTypes, backup.getIpAddress(), backup.getMacAddress(), backup.getDeviceClass(),
                backup.hadPairer() ? bridgePairer : null, communicator, firmwareTroubleshooter, backupCache);
        // The waiting state gets back the token, the pairing output with its key pair, and the
        // backed-up start time of the wait, so the wait is measured from when it first began.
        SetupStateValueObject svo = session.getValueObject();
        svo.setToken(backup.getOAuthToken());
        svo.setPairingOutput(backup.getPairingOutput());
        svo.setExpectNetworkToInterfere(backup.getExpectNetworkToInterfere());
        // True here, since only a backup with the workaround applied reaches this method.
        svo.setFirmwareUpdateWorkaroundApplied(true);
        svo.setWaitForNoUpdateStartTime(backup.getWaitForNoUpdateStartTime());
        session.setFirstState(new FWTroubleshootWaitingForNoUpdate(session.getContext(), svo));
        return session;
    }
}
