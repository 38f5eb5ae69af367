package com.dradalor.lutronconnect.manager.compatibility;

import com.dradalor.leaplib.leapmodel.LeapPingResponseModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.common.callable.LeapPingReadCallable;
import com.dradalor.lutronconnect.listener.ResultCallback;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.sharedutils.VersionComparator;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Static class for functions related to compatibility of various features, versions, etc
 */
public class CompatibilityManager {
    private static final String LOGGER_TAG = CompatibilityManager.class.getSimpleName();
    private static final String MIN_SUPPORTED_LEAP_VERSION = "1.0";

    /* Expiration time of the bridge firmware signing certificate, in epoch milliseconds. */
    private static final long BRIDGE_FIRMWARE_SIGNING_CERTIFICATE_EXPIRATION_DATE = 1527279180000L;
    //minor version check
    private static final int MIN_BRIDGE_MINOR_VERSION_FOR_PULL_PROCESSOR_LOGS = 107;
    //App protocol version
    public static final float PROTOCOL_VERSION = 1.0f;

    //Minimum supported versions
    public static final String MIN_SUPPORTED_BRIDGE_VERSION = "02.00.00f000";
    private static final String MIN_HWQS_APP_VERSION_FOR_SECURITY_MODE = "8.0";
    private static final String MIN_RA2_APP_VERSION_FOR_BUILDER = "7.5.0";
    private static final String MIN_HWQS_APP_VERSION_FOR_BUILDER = "7.0.0";
    private static final String MIN_RA2_AND_HWQS_APP_VERSION_FOR_XML_MONITORING = "8.0.0";
    private static final String EMERGENCY_HEAT_QUERY_VERSION_HWQS = "3.0.3";
    private static final String EMERGENCY_HEAT_QUERY_VERSION_RA2 = "5.5.7";
    private static final String MIN_APP_VERSION_FOR_SHADEGRP_LEVELS = "6.0.5";
    public static final String MIN_RA2_APP_VERSION_FOR_KEYPAD_BUILDER = "7.9.111";
    public static final String MIN_HWQS_APP_VERSION_FOR_KEYPAD_BUILDER = "7.5.1";
    private static final String MIN_PROC_VERSION_FOR_SENDING_FINAL_TWEAK_COMMAND = "10.5.1";
    private static final float MIN_LEAP_SUPPORTING_MIXED_GO_TO_LEVEL_COMMAND = 1.109f;
    private static final String ASSISTANCE_NOT_REQUIRED_MIN_LEAP_VERSION = "1.107";
    private static final String MIN_PROC_VERSION_FOR_VOICE_COMMAND_TOGGLE_SUPPORT = "10.5.2";
    private static final String MIN_PROC_VERSION_FOR_HALF_DEGREE_SUPPORT="11.1.101";

    //To be checked for Bridge firmware version related to local pairing
    public static final String NON_RECOVERABLE_FIRMWARE_VERSION = "01.00.00f000";

    //Only Java static utility
    private CompatibilityManager() {}

    /**
     * Check if App version supports Shade Group moves or not
     * @return <i>true</i> is supports group moves, <i>false</i> otherwise.
     */
    public static boolean isShadeGroupSlidersSupported() {
        return checkProjectAppVersion(MIN_APP_VERSION_FOR_SHADEGRP_LEVELS);
    }

    /**
     * Check if Emergency Heat query is supported for HVAC or not
     * @param system the system
     * @return <i>true</i> is supports Emergency Heat query, <i>false</i> otherwise.
     */
    public static boolean isEmergencyHeatQuerySupported(ProcessorSystem system) {
        // System types other than HWQS and RADIORA2 never support the emergency heat query.
        if(system.getSystemType() == SystemType.HWQS)
        {
            return checkProjectAppVersion(EMERGENCY_HEAT_QUERY_VERSION_HWQS);
        }
        else if (system.getSystemType() == SystemType.RADIORA2)
        {
            return checkProjectAppVersion(EMERGENCY_HEAT_QUERY_VERSION_RA2);
        }
        return false;
    }

    /**
     * Check if App version supports Timeclock Builder (RA2AND HWQS) or not
     * @return <i>true</i> is supports Timeclock Builder, <i>false</i> otherwise.
     */
    public static boolean isTimeclockBuilderSupported() {
        boolean isTimeclockBuilderSupported = false;

        ProcessorSystem system;
        try
        {
            system = SystemManager.getInstance().getDefaultSystem();
        }
        catch (SystemNotLoadedException e)
        {
            AppLog.e(LOGGER_TAG, "isTimeclockBuilderSupported failed: SystemNotLoaded", e);
            return false;
        }

        if(system.getSystemType() == SystemType.HWQS)
        {
            isTimeclockBuilderSupported = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_BUILDER);
        }
        else if(system.getSystemType() == SystemType.RADIORA2)
        {
            isTimeclockBuilderSupported = checkProjectAppVersion(MIN_RA2_APP_VERSION_FOR_BUILDER);
        }
        return isTimeclockBuilderSupported;
    }

    /**
     * Check if App version supports Keypad Builder (RA2 AND HWQS) or not
     * @return <i>true</i> is supports Keypad Builder, <i>false</i> otherwise.
     */
    public static boolean isKeypadBuilderSupported() {
        boolean isKeypadBuilderSupported = false;
        ProcessorSystem system;
        try
        {
            system = SystemManager.getInstance().getDefaultSystem();
        }
        catch (SystemNotLoadedException e)
        {
            AppLog.e(LOGGER_TAG, "isKeypadBuilderSupported failed: SystemNotLoaded", e);
            return false;
        }

        if(system.getSystemType() == SystemType.HWQS)
        {
            isKeypadBuilderSupported = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_KEYPAD_BUILDER);
        }
        else if(system.getSystemType() == SystemType.RADIORA2)
        {
            isKeypadBuilderSupported = checkProjectAppVersion(MIN_RA2_APP_VERSION_FOR_KEYPAD_BUILDER);
        }

        return isKeypadBuilderSupported;
    }

    /**
     * Check if the builder is supported for the given object type
     * @param objectType object type being edited
     * @return <i>true</i> if supported, <i>false</i> otherwise.
     */
    public static boolean isBuilderSupported(EditObjectType objectType) {
        switch (objectType) {
            case Timeclock:
                return isTimeclockBuilderSupported();
            case Keypad:
                return isKeypadBuilderSupported();
            case HVAC:
                return false;
            default:
                // HVAC is never supported by the builder. Any object type not listed is always
                // supported.
                return true;
        }
    }

    /**
     *Whether needs to wait or not
     * @return true if waiting is required false otherwise
     */
    public static boolean queryWhenTweaking() {
        // Waiting is needed only when something is being edited and the matching builder is
        // supported. A button is checked against the keypad builder, and a programmable object
        // against the timeclock builder.
        return ((BuilderManager.getInstance().getCurrentButton() != null) && CompatibilityManager.isKeypadBuilderSupported()) ||
                ((BuilderManager.getInstance().getCurrentProgrammableObject() != null) && CompatibilityManager.isTimeclockBuilderSupported());
    }

    /**
     * Check if App version supports XML Monitoring (RA2/HWQS) or not
     * @return <i>true</i> is supports XML Monitoring, <i>false</i> otherwise.
     */
    public static boolean isXMLMonitoringSupported() {
        boolean isXMLMonitoringSupported = false;

        ProcessorSystem system;
        try
        {
            system = SystemManager.getInstance().getDefaultSystem();
        }
        catch (SystemNotLoadedException e)
        {
            AppLog.e(LOGGER_TAG, "isXMLMonitoringSupported failed: SystemNotLoaded", e);
            return false;
        }
        if((system.getSystemType() == SystemType.HWQS) || (system.getSystemType() == SystemType.RADIORA2))
        {
            isXMLMonitoringSupported = checkProjectAppVersion(MIN_RA2_AND_HWQS_APP_VERSION_FOR_XML_MONITORING);
        }
        return isXMLMonitoringSupported;
    }

    /**
     * Check if App version supports Security Mode (HWQS only) or not
     * @return <i>true</i> is supports Security Mode, <i>false</i> otherwise.
     */
    public static boolean isSecurityModeSupported() {
        boolean isSecurityModeSupported = false;

        ProcessorSystem system;
        try
        {
            system = SystemManager.getInstance().getDefaultSystem();
        }
        catch (SystemNotLoadedException e)
        {
            AppLog.e(LOGGER_TAG, "isSecurityModeSupported failed: SystemNotLoaded", e);
            return false;
        }
        if(system.getSystemType() == SystemType.HWQS)
        {
            isSecurityModeSupported = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_SECURITY_MODE);
        }
        return isSecurityModeSupported;
    }

    /**
     * This method is used to check if processor is supporting HVAC_TWEAK_COMMAND or not
     * @return <i>true</i> if supports, <i>false</i> otherwise.
     */
    public static boolean isFinalHVACTweakCommandSupported() {
        return checkProjectAppVersion(MIN_PROC_VERSION_FOR_SENDING_FINAL_TWEAK_COMMAND);
    }

    /**
     * This method is used to check if Combined Voice command toggle is supported or not
     * @return <i>true</i> if supports, <i>false</i> otherwise.
     */
    public static boolean isToggleSupportedForVoiceCommands() {
        return checkProjectAppVersion(MIN_PROC_VERSION_FOR_VOICE_COMMAND_TOGGLE_SUPPORT);
    }

    /**
     * This method is used to determine if processor is supporting half degree steps for HVAC
     * @return <i>true</i> if supports, return <i>false</i> otherwise.
     *
     */
    public static boolean isHalfDegreeSupportedForHVAC(){
        return checkProjectAppVersion(MIN_PROC_VERSION_FOR_HALF_DEGREE_SUPPORT);
    }
    /**
     * Check if bridge version supports Local Pairing or not
     * @param bridgeFwVersion passed in bridge firmware version
     * @return <i>true</i> is supports Local Pairing, <i>false</i> otherwise.
     */
    public static boolean doesBridgeSupportLocalPairing(String bridgeFwVersion) {
        return bridgeVersionCheck(MIN_SUPPORTED_BRIDGE_VERSION, bridgeFwVersion);
    }

    /**
     * Check if given bridge firmware version is supported or not
     * @param minSupportedVersionWithoutBuildNumber minimum supported Bridge version
     * @param bridgeVersionWithoutBuildNumber       Bridge version
     * @return <i>true</i> is supports version, <i>false</i> otherwise.
     */
    private static boolean bridgeVersionCheck(String minSupportedVersionWithoutBuildNumber, String bridgeVersionWithoutBuildNumber) {
        // Bridge versions look like XX.XX.XXfXXX; only the XX.XX.XX part is compared.

        int splitPoint = 7;
        return appVersionCheck(minSupportedVersionWithoutBuildNumber.substring(0, splitPoint),
                bridgeVersionWithoutBuildNumber.substring(0, splitPoint));
    }

    /**
     * Check if Project's App version is Minimum supported or not
     * @param minSupportedMinorVersionStr min supported minor version
     * @return <i>true</i> is supports version, <i>false</i> otherwise.
     */
    private static boolean checkProjectAppVersion(String minSupportedMinorVersionStr) {
        // Every project-version check compares against the default project's app version. It must
        // be non-null, or split throws NullPointerException.
        return appVersionCheck(minSupportedMinorVersionStr, ProjectManager.getInstance().getDefaultProject().getAppVersion());
    }

    /**
     * Generic check of supported app version and project app version
     * @param minSupportedVersion  minimum supported version
     * @param appVersionInQuestion App version
     * @return <i>true</i> if the given version is at least the minimum supported version, <i>false</i> otherwise or if a part is not a number.
     */
    static boolean appVersionCheck(String minSupportedVersion, String appVersionInQuestion) {
        String[] supportedVersionParts = minSupportedVersion.split("\\.");
        String[] appVersionParts = appVersionInQuestion.split("\\.");

        boolean supported = true;
        try {
            // Parts are compared one at a time, left to right, and the first part that differs
            // decides the result. If every part of the minimum is equal, the version is supported.
            // For example, "7.9.111" against "7.10" gives true at the second part, because 10 > 9.
            // Extra trailing parts in the version under test are ignored.
            for (int i = 0; i < supportedVersionParts.length; i++) {
                if (getSafeIntFromStringArray(appVersionParts, i) < getSafeIntFromStringArray(supportedVersionParts, i)) {
                    supported = false;
                    break;
                } else if (getSafeIntFromStringArray(appVersionParts, i) > getSafeIntFromStringArray(supportedVersionParts, i)) {
                    supported = true;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            supported = false;
        }
        return supported;
    }

    /**
     * This method compares the platform version number coming from the processor and
     * the protocol version supported by the app.
     *
     * Version number shall be in the form of maj.min eg: 1.0
     * @param platformVersion platform version
     * @return bool status
     */
    public static boolean isProtocolVersionMatched(final float platformVersion){
        // BigDecimal.valueOf uses Float-to-double conversion and the shortest string form of that
        // double, so only values that exactly equal 1.0f match. Equality of BigDecimal also
        // depends on scale, but both sides here come from the same conversion.
        return BigDecimal.valueOf(platformVersion).equals(BigDecimal.valueOf(PROTOCOL_VERSION));
    }

    /**
     * This method compares the protocol version coming from the bridge
     * with the app version and returns true if the app version is outdated.
     * @param bridgeProtocolVersion protocol version number from Bridge
     * @return bool status
     */
    public static boolean isAppProtocolVersionOutdated(final float bridgeProtocolVersion) {
        // Plain float comparison: a bridge value of 1.1 means this app is outdated, and 0.9 means
        // the bridge is outdated.
        return bridgeProtocolVersion > PROTOCOL_VERSION;
    }

    /**
     * This method compares the protocol version coming from the bridge
     * with the app version and returns true if the bridge version is outdated.
     * @param bridgeProtocolVersion protocol version number from Bridge
     * @return bool status
     */
    public static boolean isBridgeProtocolVersionOutdated(final float bridgeProtocolVersion) {
        return bridgeProtocolVersion < PROTOCOL_VERSION;
    }

    /**
     * Parses the version part at the given index, treating a missing part as 0.
     * @param stringArray String array values
     * @param index int index
     * @return int
     */
    private static int getSafeIntFromStringArray(String[] stringArray, int index) {
        int result = 0;
        try {
            // A missing part counts as 0, so "8.0" meets the minimum "8.0.0". Only the index error
            // is caught here; a NumberFormatException goes up to appVersionCheck.
            result = Integer.parseInt(stringArray[index]);
        } catch (IndexOutOfBoundsException e) {
            AppLog.e(LOGGER_TAG, "Version number isn't quite long enough", e);
        }

        return result;
    }

    /**
     * This method to check the LeapVersion for querying processor logs.
     * @param bridgeLeapMinorVersion bridge version
     * @return Boolean isProcessorLogsSupported
     */
    public static boolean isProcessorLogsSupported(Integer bridgeLeapMinorVersion) {

        // A null version counts as not supported. Example: 107 and above pass, 106 fails.
        if(bridgeLeapMinorVersion!=null && bridgeLeapMinorVersion >= MIN_BRIDGE_MINOR_VERSION_FOR_PULL_PROCESSOR_LOGS)
                return true;
        return false;
    }

    /**
     * This method checks whether the LEAP version is compatible
     * @param leapPing LeapPingResponseModel
     * @return Boolean isLeapVersionCompatible
     */
    public static boolean isLeapVersionCompatible(LeapPingResponseModel leapPing) {
        boolean isCompatible = false;

        // Float.toString gives forms like "1.0" or "1.107". A null ping counts as incompatible.
        if(leapPing !=null &&
                (new VersionComparator().compare(Float.toString(leapPing.getVersion()),MIN_SUPPORTED_LEAP_VERSION) >= 0))
            isCompatible = true;

        AppLog.i(LOGGER_TAG, "isLeapVersionCompatible : " + isCompatible);
        return isCompatible;
    }

    public static boolean isAssistanceRequiredBasedOnLeapVersion(LeapPingResponseModel leapPing) {

        boolean isAssistanceRequired = false;

        // A null ping returns false, so no assistance is reported when the ping is missing.
        if(leapPing !=null &&
                (new VersionComparator().compare(Float.toString(leapPing.getVersion()),
                        ASSISTANCE_NOT_REQUIRED_MIN_LEAP_VERSION) < 0))
            isAssistanceRequired = true;

        AppLog.i(LOGGER_TAG, "isAssistanceRequired : " + isAssistanceRequired);
        return isAssistanceRequired;
    }

    public static boolean isBridgeInWorkableCondition(String bridgeFirmwareVersion) {

        boolean isWorkable=true;
        //Is it the non recoverable version?
        if(    bridgeFirmwareVersion.equals(NON_RECOVERABLE_FIRMWARE_VERSION)
            // Is the current time later than the certificates expiration date?
            && System.currentTimeMillis() >= BRIDGE_FIRMWARE_SIGNING_CERTIFICATE_EXPIRATION_DATE) {

            isWorkable = false;
        }

        AppLog.i(LOGGER_TAG, "isBridgeInWorkableCondition : " + isWorkable);
        return isWorkable;
    }

    /**
     * Checks whether the bridge supports the mixed GoToLevel command.
     * Projects with Ketra devices are always supported; otherwise the processor is pinged
     * and its LEAP version number is checked.
     */
    public static void doesBridgeSupportGoToMixedLevelCommand(Executor taskExecutor,
                                                              final ResultCallback<Boolean> resultCallback) {
        // A project with Ketra devices returns true at once, on the caller's thread, without
        // pinging.
        if(ProjectManager.getInstance().getDefaultProject().getHasKetraProject()) {

            AppLog.i(LOGGER_TAG, "Project has Ketra devices, hence bridge supports GoToMixedLevel command");
            resultCallback.onResultReceived(true);
            return;
        }

        LeapPingReadCallable leapPingReadCallable = new LeapPingReadCallable();
        TaskComposer pingTaskComposer = new TaskComposer(leapPingReadCallable);

        pingTaskComposer.execute(
                new OnCompleteListener() {
                    @Override
                    public void onComplete(List result, boolean allResultsAreExceptions) {

                        boolean isLevelSupportedInProcessor=false;

                        // The result is false on failure, on an empty result, or when the result
                        // is of another type.
                        if (!allResultsAreExceptions && !result.isEmpty() && result.get(0) instanceof LeapPingResponseModel) {
                            LeapPingResponseModel leapPingResponse = (LeapPingResponseModel) result.get(0);
                            AppLog.i(LOGGER_TAG, "doesBridgeSupportGoToMixedLevelCommand : Ping response received : " + leapPingResponse.getVersion());
                            // This is a float comparison, not a version-string comparison. A LEAP
                            // version of 1.11 counts as newer than 1.109, even though as a version
                            // string "1.11" would be older than "1.109".
                            if (leapPingResponse.getVersion() >= MIN_LEAP_SUPPORTING_MIXED_GO_TO_LEVEL_COMMAND) {
                                isLevelSupportedInProcessor = true;
                            }
                        }
                        resultCallback.onResultReceived(isLevelSupportedInProcessor);
                    }
                }, taskExecutor);
    }
}
