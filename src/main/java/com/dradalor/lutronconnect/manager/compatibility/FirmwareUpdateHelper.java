/*
 * Works out, as a chain of TaskComposer steps, which BridgeFirmwareUpdateTypeEnum applies to the
 * default system's bridge. A LEAP ping runs first. If the ping failed, or CompatibilityManager
 * says its version needs assistance, the chain goes on to bridge discovery by MAC address, then to
 * an app coordination server request built from the discovered device class and firmware version;
 * the server's certificate-workaround flag plus the ping's version then pick the result. Otherwise
 * the ping's version alone picks between no assistance and a bridge power cycle. Each continuation
 * hands back a one-item list holding either the next TaskComposer or a TimedCallables result
 * carrying the final enum.
 */
package com.dradalor.lutronconnect.manager.compatibility;

import android.content.Context;

import com.dradalor.leaplib.leapmodel.LeapPingResponseModel;
import com.dradalor.lutronconnect.cloud.model.AppCoordinationServer;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.callable.AppCoordinationServerRequestCallable;
import com.dradalor.lutronconnect.common.callable.GetBridgeDataViaDiscoveryCallable;
import com.dradalor.lutronconnect.common.callable.LeapPingReadCallable;
import com.dradalor.lutronconnect.common.enums.BridgeFirmwareUpdateTypeEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.utils.TimedCallables;

import java.util.Collections;
import java.util.List;

public class FirmwareUpdateHelper {
    private static final String LOGGER_TAG = "FirmwareUpdateHelper";

    /**
     * Private, so the helper is used only through its static methods.
     */
    private FirmwareUpdateHelper() {

    }

    /**
     * Builds the ping step and attaches the continuation that decides the branch; the caller
     * receives the head of the chain.
     */
    public static TaskComposer getFirmwareUpdateRequiredTask(final Context context) {
        TaskComposer getVersionOfLeapRequestTaskComposer = new TaskComposer(new LeapPingReadCallable());
        getVersionOfLeapRequestTaskComposer.followWith(true, new ContinuationInjection() {
            @Override
            public List inject(List results) {
                // Both stay null when results is null or empty, or when its first item is neither
                // type; that case then reaches the version checks below as a null model.
                LeapPingResponseModel leapPingResponseModel = null;
                LEAPResponseException leapResponseException = null;
                if (!CommonUtils.isNullOrEmpty(results)) {
                    if (results.get(0) instanceof LeapPingResponseModel) {
                        leapPingResponseModel = (LeapPingResponseModel) results.get(0);
                    } else if (results.get(0) instanceof LEAPResponseException) {
                        leapResponseException = (LEAPResponseException) results.get(0);
                    }
                }

                AppLog.i(LOGGER_TAG, "Leap version received is : " + (leapPingResponseModel != null ? leapPingResponseModel.getVersion() : "null"));

                // A ping failure counts as needing assistance, so it takes the discovery path even
                // though no version is known.
                if ((leapResponseException != null) || CompatibilityManager.isAssistanceRequiredBasedOnLeapVersion(leapPingResponseModel)) {
                    AppLog.i(LOGGER_TAG, "Firmware update required based on Leap version");

                    BridgeDiscoveryData currentConnectedBridge = null;

                    // If no system is loaded, the exception leaves currentConnectedBridge null,
                    // and discovery is still started with that null.
                    try {
                        ProcessorSystem selectedProcessorSystem = SystemManager.getInstance().getDefaultSystem();
                        currentConnectedBridge = new BridgeDiscoveryData();
                        currentConnectedBridge.setMacAddress(selectedProcessorSystem.getMacAddress());
                    } catch (SystemNotLoadedException e) {
                        AppLog.e(e);
                    }

                    // The next step's composer becomes this continuation's result, carrying the
                    // ping model forward for the final check.
                    return Collections.singletonList(getDiscoveryTask(context, currentConnectedBridge, leapPingResponseModel));
                }

                AppLog.i(LOGGER_TAG, "Workaround not required based on Leap version. Checking Leap version compatibility");
                // Example: a compatible version yields NO_UPDATE_ASSISTANCE_REQUIRED and an
                // incompatible one yields MIN_LEAP_POWER_CYCLE_BRIDGE, with no network step beyond
                // the ping.
                BridgeFirmwareUpdateTypeEnum updateStatus = CompatibilityManager.isLeapVersionCompatible(leapPingResponseModel) ? BridgeFirmwareUpdateTypeEnum.NO_UPDATE_ASSISTANCE_REQUIRED : BridgeFirmwareUpdateTypeEnum.MIN_LEAP_POWER_CYCLE_BRIDGE;

                return Collections.singletonList(TimedCallables.forResult(updateStatus));
            }
        });
        return getVersionOfLeapRequestTaskComposer;
    }

    /**
     * Runs discovery for the bridge described by currentConnectedBridge and then chains the server
     * request; leapPingResponseModel is final so the anonymous continuation can capture it.
     */
    private static TaskComposer getDiscoveryTask(Context context, BridgeDiscoveryData currentConnectedBridge,
                                                 final LeapPingResponseModel leapPingResponseModel) {
        AppLog.i(LOGGER_TAG, "getDiscoveryTask called");

        TaskComposer discoveryTaskComposer = new TaskComposer(new GetBridgeDataViaDiscoveryCallable(context, currentConnectedBridge));

        discoveryTaskComposer.followWith(true, new ContinuationInjection() {
            @Override
            public List inject(List results) {

                BridgeDiscoveryData currentConnectedBridge = null;
                // The discovered data replaces the partial object built from the MAC address; any
                // other outcome passes null on, so the server request gets a null device class and
                // firmware version.
                if (!CommonUtils.isNullOrEmpty(results) && (results.get(0) instanceof BridgeDiscoveryData)) {
                    currentConnectedBridge = (BridgeDiscoveryData) results.get(0);
                }
                return Collections.singletonList(getWorkaroundRequiredTask(currentConnectedBridge, leapPingResponseModel));
            }
        });
        return discoveryTaskComposer;
    }

    private static TaskComposer getWorkaroundRequiredTask(BridgeDiscoveryData currentConnectedBridge,
                                                          final LeapPingResponseModel leapPingResponseModel) {
        AppLog.i(LOGGER_TAG, "getWorkaroundRequiredTask called");

        String deviceClass = (currentConnectedBridge != null ? currentConnectedBridge.getDeviceClass() : null);
        String firmwareVersion = (currentConnectedBridge != null ? currentConnectedBridge.getFirmwareVersion() : null);

        // The request is built from these two values when the chain is composed, before the server
        // step runs.
        TaskComposer appCoordinationServerRequestCallable = new TaskComposer(new AppCoordinationServerRequestCallable(deviceClass, firmwareVersion));

        appCoordinationServerRequestCallable.followWith(true, new ContinuationInjection() {
            @Override
            public List inject(List results) {
                boolean isWorkaroundRequired = false;
                // Anything other than an AppCoordinationServer first result, including an error or
                // an empty list, is treated as no workaround required.
                if (!CommonUtils.isNullOrEmpty(results) && (results.get(0) instanceof AppCoordinationServer)) {
                    isWorkaroundRequired = ((AppCoordinationServer) results.get(0)).isCertificateWorkaroundRequired();
                }

                AppLog.i(LOGGER_TAG, "AppCoordinationServerRequestCallable completed. isWorkaroundRequired = " + isWorkaroundRequired);

                BridgeFirmwareUpdateTypeEnum updateStatus;
                // With the workaround flag set, a compatible LEAP version gives
                // UPDATE_ASSISTANCE_REQUIRED and an incompatible one gives
                // MIN_LEAP_FIRMWARE_UPDATE_REQUIRED.
                if (isWorkaroundRequired) {
                    AppLog.i(LOGGER_TAG, "Final Leap check to determine update type");
                    AppLog.i(LOGGER_TAG, "Current Leap version is : " + (leapPingResponseModel != null ? leapPingResponseModel.getVersion() : "null"));
                    if (CompatibilityManager.isLeapVersionCompatible(leapPingResponseModel)) {
                        updateStatus = BridgeFirmwareUpdateTypeEnum.UPDATE_ASSISTANCE_REQUIRED;
                    } else {
                        updateStatus = BridgeFirmwareUpdateTypeEnum.MIN_LEAP_FIRMWARE_UPDATE_REQUIRED;
                    }
                } else {

                    // Without the workaround, the same rule as the no-assistance branch of
                    // getFirmwareUpdateRequiredTask applies; a true value here means the version
                    // is compatible and maps to NO_UPDATE_ASSISTANCE_REQUIRED.
                    boolean leapBasedUpdateRequired = CompatibilityManager.isLeapVersionCompatible(leapPingResponseModel);

                    updateStatus = leapBasedUpdateRequired ? BridgeFirmwareUpdateTypeEnum.NO_UPDATE_ASSISTANCE_REQUIRED : BridgeFirmwareUpdateTypeEnum.MIN_LEAP_POWER_CYCLE_BRIDGE;
                }

                AppLog.i(LOGGER_TAG, "getWorkaroundRequiredTask updateStatus : " + updateStatus);
                return Collections.singletonList(TimedCallables.forResult(updateStatus));
            }
        });
        return appCoordinationServerRequestCallable;
    }
}
