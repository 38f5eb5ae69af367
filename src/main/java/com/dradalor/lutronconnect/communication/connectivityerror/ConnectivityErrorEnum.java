package com.dradalor.lutronconnect.communication.connectivityerror;

import android.content.Context;
import android.content.res.Resources;

import com.dradalor.lutronconnect.R;

/**
 * Reasons for which a connection to the bridge could not be made or was lost. NONE means no error.
 * The values travel in intents as the "disconnect_reason" extra, so they are read back by name.
 * Each value names the string resource of its message; several values share one.
 */
public enum ConnectivityErrorEnum {
    /** No error. */
    NONE(0),
    /** The bridge could not be reached. */
    NO_CONNECTION(R.string.unable_to_connect_to_home),
    /** The bridge stopped answering the keep-alive ping. */
    NO_CONNECTION_PING_FAILED(R.string.unable_to_connect_to_home_ping_failed),
    /** The phone is on a Wi-Fi that is not the bridge's, and no remote credentials are saved. */
    NON_LOCAL_WIFI_NO_REMOTE_CREDENTIAL(R.string.error_msg_non_local_wifi_no_remote_access),
    /** The phone is on a Wi-Fi that is not the bridge's, and has no internet for a remote connection. */
    NON_LOCAL_WIFI_NO_INTERNET(R.string.error_msg_non_local_wifi_no_internet),
    /** The saved home needs remote pairing to an account first. */
    NO_ACCOUNT(R.string.unable_to_connect_to_home),
    /** The login was refused ("401 Unauthorized" on /login). */
    UNAUTHORIZED_USER(R.string.error_msg_unauthorized_request),
    /** A request other than the login was refused ("401 Unauthorized"). */
    UNAUTHORIZED_REQUEST(R.string.error_msg_unauthorized_request),
    /** "500 Internal Server Error": the processor behind the bridge is not connected. */
    PROCESSOR_NOT_CONNECTED(R.string.error_msg_system_connection_unsuccessful_contact_dealer_system_specific),
    /** "504 Gateway Timeout" on a request other than /projectXML: the processor is in safe mode. */
    PROCESSOR_SAFE_MODE(R.string.error_msg_system_connection_unsuccessful_contact_dealer_system_specific),
    /** "400 Bad Request". */
    MALFORMED_REQUEST(R.string.unable_to_connect_to_home),
    /** "404 Not Found". */
    UNEXPECTED_URL(R.string.unable_to_connect_to_home),
    /** "408 Request Timeout" or no answer to the project XML request in time. */
    XML_REQUEST_TIMEOUT(R.string.unable_to_connect_to_home),
    /** The project XML download stopped before the whole file arrived. */
    XML_RESPONSE_TIMEOUT(R.string.unable_to_connect_to_home),
    /** "504 Gateway Timeout" on /projectXML. */
    XML_GATEWAY_TIMEOUT(R.string.unable_to_connect_to_home),
    /** The project XML could not be had. */
    NO_XML(R.string.unable_to_connect_to_home),
    /** A packet of the project XML was lost. */
    PACKET_LOST(R.string.unable_to_connect_to_home),
    /** "500 Internal Server Error" on /ipAddress. */
    BRIDGE_IP_UNAVAILABLE(R.string.error_msg_bridge_ip_unavailable),
    /** "400 Bad Request" on /ipAddress. */
    BRIDGE_IP_MALFORMED_REQUEST(R.string.error_msg_bridge_ip_unavailable),
    /** A bare "404": the bridge does not implement /ipAddress. */
    BRIDGE_IP_UNIMPLEMENTED(R.string.error_msg_bridge_ip_not_implemented),
    /** The bridge speaks a newer protocol than the app. */
    APP_PROTOCOL_OUTDATED(R.string.unable_to_connect_title),
    /** The bridge speaks an older protocol than the app. */
    BRIDGE_PROTOCOL_OUTDATED(R.string.title_bridge_update_available),
    /** The bridge's LEAP version is too old for the app. */
    OBSOLETE_LEAP_VERSION(R.string.title_bridge_update_available),
    /** The bridge's LEAP version is too old and its update needs the dealer's help. */
    OBSOLETE_LEAP_VERSION_ASSISTANCE_REQUIRED(R.string.error_msg_system_connection_unsuccessful_contact_dealer_system_specific),
    /** The guest's access to the home was removed from the bridge. */
    GUEST_ACCESS_WIPED(R.string.error_msg_unauthorized_request);

    /** The message's string resource id; 0 for NONE, which has no message. */
    private final int mErrorMessageResId;

    /**
     * The enum travels by name in intents, so renaming a value breaks reading it back, while
     * reordering does not. Since ids are shared, a message cannot be mapped back to a single
     * value.
     */
    ConnectivityErrorEnum(final int errorMessageResId) {
        mErrorMessageResId = errorMessageResId;
    }

    /**
     * Gets the message shown for this error. The messages about one home hold a %s for the home's
     * name, which ConnectivityErrorHelper.getFormattedErrorMessage fills in.
     *
     * @throws Resources.NotFoundException for NONE, which has no message
     */
    public String getErrorMessage(final Context context) throws Resources.NotFoundException {
        // Resolved with the given context's resources, so the text follows that context's locale.
        // A %s placeholder is returned unfilled.
        return context.getResources().getString(mErrorMessageResId);
    }
}
