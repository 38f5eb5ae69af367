/*
 * Failure outcomes of a support-file request, each carrying the string resource id of the message
 * to show. Several constants share the same message.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.R;

public enum SupportFileExceptionEnum {
    /**
     * NONE and CANCELED hold 0, which is never a valid Android resource id, so they carry no
     * message.
     */
    NONE(0), USER_NOT_LOGGED_IN(R.string.error_msg_bridge_ip_unavailable),
    NO_CONNECTION(R.string.error_msg_bridge_ip_unavailable), WIFI_NOT_ENABLED(R.string.error_msg_bridge_logs_failed_due_to_wifi),
    IP_NOT_AVAILABLE(R.string.error_msg_bridge_ip_unavailable), IP_NOT_IMPLEMENTED(R.string.error_msg_bridge_ip_not_implemented),
    IP_NOT_REACHABLE(R.string.error_msg_bridge_logs_failed_due_to_wifi), LOG_PATH_RESPONSE_TIMEOUT(R.string.error_msg_bridge_ip_unavailable),
    PROTOCOL_MISMATCHED(R.string.error_msg_bridge_ip_unavailable), SFTP_CONNECTION_ERROR(R.string.error_msg_bridge_ip_unavailable),
    LOG_FILE_MAX_SIZE_LIMIT_EXCEED(R.string.bridge_log_size_exceeds_limit_error), OLD_LOGS(R.string.older_logs_found_on_bridge),ALREADY_PROCESSING(R.string.bridge_already_processing_logs),
    CANCELED(0);


    private final int mErrorMsgResId;

    SupportFileExceptionEnum(final int errorMsgResId) {
        mErrorMsgResId = errorMsgResId;
    }

    public int getErrorMessageToDisplay() {
        return mErrorMsgResId;
    }
}
