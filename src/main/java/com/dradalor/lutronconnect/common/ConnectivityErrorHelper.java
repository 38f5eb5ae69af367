/*
 * Maps server responses, protocol versions and connection-client state to ConnectivityErrorEnum
 * values, and turns error string resources into display text. getConnectivityError classifies the
 * response status code, using the header URL to choose between variants, and getProtocolErrorIfAny
 * checks versions through CompatibilityManager. When there is no connection,
 * getDetailedReasonOfNoConnectionError refines the reason from the client's discovery and
 * remote-attempt flags. Reconnecting restarts the app at the splash screen.
 * reconnectForUnauthorizedRequest keeps a static flag so that consecutive unauthorized requests
 * alternate between reconnecting and not.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.parsermodels.ResponseHeaderModel;
import com.dradalor.lutronconnect.common.parsermodels.ResponseModel;
import com.dradalor.lutronconnect.communication.client.BestConnection;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorConstant;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;

import org.apache.commons.lang3.StringUtils;

public class ConnectivityErrorHelper implements ConnectivityErrorConstant {
    private static final String LOGGER_TAG = ConnectivityErrorHelper.class.getSimpleName();

    /**
     * Shared by all calls of reconnectForUnauthorizedRequest; it is true only right after that
     * method started a reconnect, so the next call knows one was already tried.
     */
    private static boolean sReconnectionAttempted;

    private ConnectivityErrorHelper() {
        //prevent instantiation
    }

    /**
     * The trimmed status line must equal one of the case texts exactly, and for several codes the
     * header URL, compared whole and ignoring case, picks the variant. For example, status " 401
     * Unauthorized " with URL "/LOGIN" gives UNAUTHORIZED_USER, while the same status with any
     * other URL gives UNAUTHORIZED_REQUEST. An empty or null status, or any unlisted one, yields
     * NONE; unlisted ones are also logged.
     */
    public static ConnectivityErrorEnum getConnectivityError(final ResponseModel responseModel) {
        ConnectivityErrorEnum connectivityError = ConnectivityErrorEnum.NONE;
        ResponseHeaderModel header = responseModel.getHeader();

        final String statusCode = header.getStatusCode();
        if (!StringUtils.isEmpty(statusCode)) {
            final String status = statusCode.trim();
            AppLog.i(LOGGER_TAG, "Status is : " + status);

            switch (status) {
                case "500 Internal Server Error": {
                    final String url = header.getUrl();
                    if (  !StringUtils.isEmpty(url)
                            && url.equalsIgnoreCase("/ipAddress")) {
                        connectivityError = ConnectivityErrorEnum.BRIDGE_IP_UNAVAILABLE;
                    } else {
                        connectivityError = ConnectivityErrorEnum.PROCESSOR_NOT_CONNECTED;
                    }
                    break;
                }
                case "401 Unauthorized": {
                    final String url = header.getUrl();
                    if (  !StringUtils.isEmpty(url)
                            && url.equalsIgnoreCase("/login")) {
                        connectivityError = ConnectivityErrorEnum.UNAUTHORIZED_USER;
                    } else {
                        connectivityError = ConnectivityErrorEnum.UNAUTHORIZED_REQUEST;
                    }
                    break;
                }
                case "408 Request Timeout": {
                    connectivityError = ConnectivityErrorEnum.XML_REQUEST_TIMEOUT;
                    break;
                }
                case "504 Gateway Timeout": {
                    final String url = header.getUrl();
                    if (  !StringUtils.isEmpty(url)
                            && url.equalsIgnoreCase("/projectXML")) {
                        connectivityError = ConnectivityErrorEnum.XML_GATEWAY_TIMEOUT;
                    } else {
                        connectivityError = ConnectivityErrorEnum.PROCESSOR_SAFE_MODE;
                    }
                    break;
                }
                case "400 Bad Request": {
                    final String url = header.getUrl();
                    if (  !StringUtils.isEmpty(url)
                            && url.equalsIgnoreCase("/ipAddress")) {
                        connectivityError = ConnectivityErrorEnum.BRIDGE_IP_MALFORMED_REQUEST;
                    } else {
                        connectivityError = ConnectivityErrorEnum.MALFORMED_REQUEST;
                    }
                    break;
                }
                case "404 Not Found": {
                    connectivityError = ConnectivityErrorEnum.UNEXPECTED_URL;
                    break;
                }
                // A bare "404" with no reason phrase is a separate case from "404 Not Found",
                // because matching is on the whole string.
                case "404": {
                    connectivityError = ConnectivityErrorEnum.BRIDGE_IP_UNIMPLEMENTED;
                    break;
                }
                default:
                    AppLog.e(LOGGER_TAG, "Default : Not handling this value - " + status);
                    break;
            }
        }
        return connectivityError;
    }

    public static boolean isBridgeUnsupported(final ConnectivityErrorEnum disconnectReason) {

        return disconnectReason == ConnectivityErrorEnum.APP_PROTOCOL_OUTDATED ||
                disconnectReason == ConnectivityErrorEnum.BRIDGE_PROTOCOL_OUTDATED;
    }

    /**
     * The resource IDs in the first group are treated as format strings whose placeholder receives
     * the current system's display name, and every other ID is read as plain text. Only the plain
     * path catches a missing resource, which it turns into an empty string.
     */
    public static String getFormattedErrorMessage(final Context context,
                                                  final int errorMsgResId) {
        String errorMsg;
        switch (errorMsgResId) {
            case R.string.error_msg_non_local_wifi_no_internet:
            case R.string.error_msg_non_local_wifi_no_remote_access:
            case R.string.error_msg_system_connection_unsuccessful_contact_dealer_system_specific:
            case R.string.error_msg_unauthorized_request:
            case R.string.unable_to_connect_to_home:
            case R.string.unable_to_connect_to_home_ping_failed: {
                errorMsg = String.format(context.getString(errorMsgResId),
                        SystemHelper.getCurrentSystemDisplayName(context));
                break;
            }

            default:
                try {
                    errorMsg = context.getString(errorMsgResId);
                } catch (Resources.NotFoundException ex) {
                    AppLog.e(ex);
                    errorMsg = "";
                }
                break;
        }
        return errorMsg;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context, start
     * an activity. FLAG_ACTIVITY_CLEAR_TASK removes the activities already in that task, so the
     * app starts again from the splash screen.
     */
    public static void tryToReconnect(final Context appContext) {
        final Intent intent = new Intent(appContext, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /**
     * A matching version yields NONE. On a mismatch the app-outdated check runs first, so if both
     * checks would hold the result is APP_PROTOCOL_OUTDATED. A mismatch that neither check flags
     * also yields NONE.
     */
    public static ConnectivityErrorEnum getProtocolErrorIfAny(final ResponseModel responseModel) {
        ConnectivityErrorEnum connectivityError = ConnectivityErrorEnum.NONE;

        if (!CompatibilityManager.isProtocolVersionMatched(responseModel.getVersion())) {
            if (CompatibilityManager.isAppProtocolVersionOutdated(responseModel.getVersion())) {
                connectivityError = ConnectivityErrorEnum.APP_PROTOCOL_OUTDATED;
            } else if (CompatibilityManager.isBridgeProtocolVersionOutdated(responseModel.getVersion())) {
                connectivityError = ConnectivityErrorEnum.BRIDGE_PROTOCOL_OUTDATED;
            }
        }

        return connectivityError;
    }

    /**
     * A null client gives plain NO_CONNECTION. When the bridge was not discovered, the result
     * depends on the remote attempt: if none was made it is the missing remote credential, and if
     * one was made without internet it is the no-internet case. Every other case defers to the
     * client's own recorded error.
     */
    public static ConnectivityErrorEnum getDetailedReasonOfNoConnectionError(
            final BestConnection connectionClient
    ) {
        ConnectivityErrorEnum connectivityError = ConnectivityErrorEnum.NO_CONNECTION;

        if (connectionClient != null) {
            if (!connectionClient.wasRemoteConnectionAttempted()
                    && connectionClient.wasBridgeNotDiscovered()) {
                connectivityError = ConnectivityErrorEnum.NON_LOCAL_WIFI_NO_REMOTE_CREDENTIAL;
            } else if (   connectionClient.wasRemoteConnectionAttempted()
                    && connectionClient.wasBridgeNotDiscovered()
                    && !GeneralHelper.hasInternetConnectivity(ConnectApplication.getContext())) {
                connectivityError = ConnectivityErrorEnum.NON_LOCAL_WIFI_NO_INTERNET;
            } else {
                connectivityError = connectionClient.getConnectivityError();
            }
        }
        return connectivityError;
    }

    /**
     * Outside remote account mode a wiped home always means guest access was removed; in remote
     * account mode MultiHomeHelper chooses the error.
     */
    public static ConnectivityErrorEnum getErrorForHomeWiped() {
        if (ApplicationModeHelper.isRemoteAccountMode()) {
            return MultiHomeHelper.getErrorForDefaultHomeWiped();
        } else {
            return ConnectivityErrorEnum.GUEST_ACCESS_WIPED;
        }
    }

    /**
     * Returns true only when this call started a reconnect. Trace: the first UNAUTHORIZED_REQUEST
     * sets the flag and reconnects, returning true. A second one in a row finds the flag set,
     * clears it and returns false, and a third reconnects again. Any other reason clears the flag
     * and returns false.
     */
    public static boolean reconnectForUnauthorizedRequest(
            final Context context,
            final ConnectivityErrorEnum disconnectReason
    ) {
        if (   disconnectReason == ConnectivityErrorEnum.UNAUTHORIZED_REQUEST
                && sReconnectionAttempted == false) {
            //reconnect to the system only once
            sReconnectionAttempted = true;
            ConnectivityErrorHelper.tryToReconnect(context);
        } else {
            //reset flag for the next case of reconnection
            sReconnectionAttempted = false;
        }

        return sReconnectionAttempted;
    }

    /**
     * Demo mode never reports a connection error; otherwise the result depends only on whether the
     * Telnet manager reports a connection.
     */
    public static ConnectivityErrorEnum getCurrentConnectivityErrorStatus() {
        if (   !(ApplicationModeHelper.isDemoMode())
            && !(TelnetManager.getInstance().isConnected())
        ) {
            return ConnectivityErrorEnum.NO_CONNECTION;
        }
        return ConnectivityErrorEnum.NONE;
    }

    public static boolean isAssistanceRequired(final ConnectivityErrorEnum connectivityError) {
        return (connectivityError == ConnectivityErrorEnum.OBSOLETE_LEAP_VERSION_ASSISTANCE_REQUIRED);
    }
}
