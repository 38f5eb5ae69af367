package com.dradalor.lutronconnect.supportfeedback;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.common.utils.FileUtils;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.manager.TelnetManager;

import java.io.File;

public class SupportFileHelper {

    public static final String BRIDGE_LOG_DIRECTORY = "BridgeLogDir";

    /**
     * The cap on the compressed zip size.
     */
    public static final long SUPPORT_FILE_MAX_COMPRESSED_SIZE = 14 * 1024 * 1024; // 14MB

    /**
     * Assumed compressed-to-raw ratio, used to turn the compressed cap into a raw-size cap.
     */
    private static final float SUPPORT_FILE_COMPRESSION_FACTOR = 0.8f;
    /*  Max Zip size set is 14 MB */
    private static final double SUPPORT_FILE_MAX_UNCOMPRESSED_SIZE = SUPPORT_FILE_MAX_COMPRESSED_SIZE / SUPPORT_FILE_COMPRESSION_FACTOR;   // 18.35 MB

    public static final String CONFIGURED_ALIAS_FILE_NAME = "configured_aliases.txt";
    public static final String CONFIGURED_ALIAS_LOG_DIRECTORY = "ConfiguredAliasLogDir";
    private static final String TAG = "SupportFileHelper";

    private SupportFileHelper() {
    }

    /**
     * Checks if the support feedback file can contain logs from bridge.
     *
     * @param activity
     * @return the {@link SupportFileExceptionEnum}:
     *          {@link SupportFileExceptionEnum#WIFI_NOT_ENABLED} if the phone is not connected to wifi
     *          {@link SupportFileExceptionEnum#NO_CONNECTION} if the phone is not connected to bridge
     *          {@link SupportFileExceptionEnum#NONE} if the phone is in condition to fetch bridge logs
     */
    public static SupportFileExceptionEnum eligibleToFetchBridgeLog(Context activity) {
        SupportFileExceptionEnum supportFileExceptionEnum = SupportFileExceptionEnum.NONE;
        // The bridge connection is checked first, so when both fail the result is NO_CONNECTION.
        if (!TelnetManager.getInstance().isConnected()) {
            supportFileExceptionEnum = SupportFileExceptionEnum.NO_CONNECTION;
        } else if (!GeneralHelper.isWifiEnabled(activity)) {
            supportFileExceptionEnum = SupportFileExceptionEnum.WIFI_NOT_ENABLED;
        }
        return supportFileExceptionEnum;
    }

    /**
     * Determines if the support file has any exception.
     *
     * @param supportFileExceptionEnum The type of support file exception occurred while preparing feedback file.
     * @return True, if the support file has no exception, false otherwise
     */
    public static boolean hasNoSupportFileException(final SupportFileExceptionEnum supportFileExceptionEnum) {
        return supportFileExceptionEnum == SupportFileExceptionEnum.NONE;
    }

    public static File getBridgeLogFileDirectory(Context context){
        return FileUtils.getFilePathOnLocalPhoneDirectory(context, BRIDGE_LOG_DIRECTORY);
    }

    public static File getConfiguredAliasLogFileDirectory(Context context){
        return FileUtils.getFilePathOnLocalPhoneDirectory(context, CONFIGURED_ALIAS_LOG_DIRECTORY);
    }

    /**
     * Determines whether {@link ConnectivityErrorEnum} result corresponds to bridge IP related exception.
     * For example: ConnectivityErrorEnum.BRIDGE_IP_UNAVAILABLE corresponds to bridge IP exception.
     *
     * @param error  Type {@link ConnectivityErrorEnum}
     * @return True if the parameter error is related to bridge IP, false otherwise.
     */
    public static boolean hasBridgeIPException(final ConnectivityErrorEnum error){
        boolean hasBridgeIPException = false;
        if (error != null) {
            switch (error) {
                case BRIDGE_IP_UNAVAILABLE:
                case BRIDGE_IP_UNIMPLEMENTED:
                case BRIDGE_IP_MALFORMED_REQUEST:
                    hasBridgeIPException = true;
                    break;
                default:
                    AppLog.d(TAG, "Default : Error not related to bridge IP - " + error.name());
                    break;
            }
        }
        return hasBridgeIPException;
    }

    /**
     * Get {@link SupportFileExceptionEnum} mapped to the bridge IP exception
     *
     * @param bridgeIPException The bridge IP exception type from {@link ConnectivityErrorEnum}
     */
    public static SupportFileExceptionEnum getSupportFileException(final ConnectivityErrorEnum bridgeIPException) {
        // Any input other than BRIDGE_IP_UNAVAILABLE, including null or unrelated errors, maps to
        // IP_NOT_IMPLEMENTED. Call hasBridgeIPException first.
        return bridgeIPException == ConnectivityErrorEnum.BRIDGE_IP_UNAVAILABLE ? SupportFileExceptionEnum.IP_NOT_AVAILABLE : SupportFileExceptionEnum.IP_NOT_IMPLEMENTED;
    }

    /**
     * Checks whether there is space left in support log zip file to write the requested size of file data.
     * @param fileDataSize
     * @return true, if there is free space, false otherwise.
     */
    public static boolean hasSpaceToWriteInSupportZip(long fileDataSize) {
        AppLog.d(TAG, "FileSize: " + fileDataSize + ", Zip size limit: " + SUPPORT_FILE_MAX_UNCOMPRESSED_SIZE);
        // This is a strict comparison against the raw-size limit. For example, 18,000,000 bytes
        // passes and 18,400,000 bytes does not.
        return fileDataSize < SupportFileHelper.SUPPORT_FILE_MAX_UNCOMPRESSED_SIZE;
    }
}
