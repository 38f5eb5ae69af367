/*
 * Sorts a discovered bridge's firmware into a compatibility status and asks an app coordination
 * server whether a certificate workaround is needed. getBridgeFirmwareCompatibilityStatus passes
 * the bridge's firmware status and version to checkFirmwareStatus, which maps NoUpdate to
 * compatible, InstallFailed to incompatible and InvalidFirmwareUrl to a version test in
 * CompatibilityManager. seeIfWorkaroundRequired answers at once for NoUpdate and otherwise runs a
 * server request in the background, giving its answer to the callback on the UI thread executor.
 */
package com.dradalor.lutronconnect.manager.compatibility;

import com.dradalor.lutronconnect.cloud.model.AppCoordinationServer;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.callable.AppCoordinationServerRequestCallable;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.communication.discovery.BridgeFirmwareCompatibilityStatus;
import com.dradalor.lutronconnect.communication.discovery.FirmwareStatusEnum;
import com.dradalor.lutronconnect.listener.ResultCallback;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.util.List;

public class BridgeCompatibilityChecker {
    private static final String LOGGER_TAG = BridgeCompatibilityChecker.class.getSimpleName();

    /**
     * Only static methods are offered, so no instances are created.
     */
    private BridgeCompatibilityChecker() {}

    /**
     * Only COMPATIBLE counts as up to date; PENDING and INCOMPATIBLE both give false.
     */
    public static boolean isBridgeFirmwareStatusUpToDate(BridgeDiscoveryData bridge) {

        return getBridgeFirmwareCompatibilityStatus(bridge) == BridgeFirmwareCompatibilityStatus.COMPATIBLE;
    }

    /**
     * Get the bridge firmware compatibility status
     * @param bridge Bridge to get the compatibility status for
     * @return Bridge firmware compatibility status
     */
    public static BridgeFirmwareCompatibilityStatus getBridgeFirmwareCompatibilityStatus(BridgeDiscoveryData bridge) {
        BridgeFirmwareCompatibilityStatus status;
        AppLog.d(LOGGER_TAG, "Checking status for MAC: " + bridge.getMacAddress());
        status = checkFirmwareStatus(bridge.getFirmwareStatus(), bridge.getFirmwareVersion());
        return status;
    }

    /**
     * Returns the bridge firmware compatibility status given the bridge firmware status and version
     * @param fwStatus Firmware status obtained from the device
     * @param fwVersion Firmware version obtained from the device
     * @return Firmware compatibility status
     */
    private static BridgeFirmwareCompatibilityStatus checkFirmwareStatus(FirmwareStatusEnum fwStatus, String fwVersion) {
        // Any status the switch does not name keeps PENDING.
        BridgeFirmwareCompatibilityStatus status = BridgeFirmwareCompatibilityStatus.PENDING;
        // fwStatus must be non-null, because both this log line and the switch dereference it.
        AppLog.d(LOGGER_TAG, "Firmware Status: " + fwStatus.name() + " Version: " + fwVersion);
        switch (fwStatus) {
            case NoUpdate:
                status = BridgeFirmwareCompatibilityStatus.COMPATIBLE;
                break;

            case InstallFailed:
                status = BridgeFirmwareCompatibilityStatus.INCOMPATIBLE;
                break;

            // Only the first seven characters of each version are compared. For example,
            // "02.01.05f000" becomes "02.01.0", checked against "02.00.0" as 2,1,0 against 2,0,0;
            // the second part wins, so the result is COMPATIBLE.
            case InvalidFirmwareUrl:
                // Check the firmware version against the supported versions
                if (CompatibilityManager.doesBridgeSupportLocalPairing(fwVersion))
                    status = BridgeFirmwareCompatibilityStatus.COMPATIBLE;
                else
                    status = BridgeFirmwareCompatibilityStatus.INCOMPATIBLE;
                break;
        }

        AppLog.d(LOGGER_TAG, "Firmware status: " + status.name());

        return status;
    }

    /**
     * A null bridge is accepted: it skips the NoUpdate shortcut and sends the request with a null
     * device class and a null version.
     */
    public static void seeIfWorkaroundRequired(final BridgeDiscoveryData bridge,
                                               final ResultCallback<Boolean> resultCallback){

        AppLog.i(LOGGER_TAG, "handleFirmwareStatusCheck called");

        if(bridge!=null && bridge.getFirmwareStatus() == FirmwareStatusEnum.NoUpdate){

            AppLog.i(LOGGER_TAG, "No workaround needed as firmware status indicates NoUpdate");
            resultCallback.onResultReceived(false);

        } else {

            String bridgeDeviceClass    = bridge!=null ? bridge.getDeviceClass(): null;
            String bridgeFirmwareVersion = bridge!=null ? bridge.getFirmwareVersion(): null;

            AppCoordinationServerRequestCallable appCoordinationServerRequestCallable = new AppCoordinationServerRequestCallable(bridgeDeviceClass, bridgeFirmwareVersion);
            // The listener runs on the UI thread executor, so resultCallback is called there.
            new TaskComposer(appCoordinationServerRequestCallable)
                    .execute(new OnCompleteListener() {
                @Override
                public void onComplete(List result, boolean allResultsAreExceptions) {

                    // Starting at false means a request that ends only in exceptions reports that
                    // no workaround is needed.
                    boolean isCertWorkaroundRequired=false;

                    if(!allResultsAreExceptions) {

                        // Only the first result is read, and it is cast to AppCoordinationServer.
                        isCertWorkaroundRequired = ((AppCoordinationServer) result.get(0)).isCertificateWorkaroundRequired();
                    }
                    AppLog.i(LOGGER_TAG, "Is workaround required : " + isCertWorkaroundRequired);
                    resultCallback.onResultReceived(isCertWorkaroundRequired);
                }
            }, TaskComposer.UI_THREAD_EXECUTOR);
        }
    }
}
