package com.dradalor.lutronconnect.communication.connectivityerror;

/**
 * Reasons for which a connection to the bridge could not be made or was lost. NONE means no error.
 * The values travel in intents as the "disconnect_reason" extra, so they are read back by name.
 */
public enum ConnectivityErrorEnum {
    /** No error. */
    NONE,
    /** The bridge could not be reached. */
    NO_CONNECTION,
    /** The bridge stopped answering the keep-alive ping. */
    NO_CONNECTION_PING_FAILED,
    /** The phone is on a Wi-Fi that is not the bridge's, and no remote credentials are saved. */
    NON_LOCAL_WIFI_NO_REMOTE_CREDENTIAL,
    /** The phone is on a Wi-Fi that is not the bridge's, and has no internet for a remote connection. */
    NON_LOCAL_WIFI_NO_INTERNET,
    /** The saved home needs remote pairing to an account first. */
    NO_ACCOUNT,
    /** The login was refused ("401 Unauthorized" on /login). */
    UNAUTHORIZED_USER,
    /** A request other than the login was refused ("401 Unauthorized"). */
    UNAUTHORIZED_REQUEST,
    /** "500 Internal Server Error": the processor behind the bridge is not connected. */
    PROCESSOR_NOT_CONNECTED,
    /** "504 Gateway Timeout" on a request other than /projectXML: the processor is in safe mode. */
    PROCESSOR_SAFE_MODE,
    /** "400 Bad Request". */
    MALFORMED_REQUEST,
    /** "404 Not Found". */
    UNEXPECTED_URL,
    /** "408 Request Timeout" or no answer to the project XML request in time. */
    XML_REQUEST_TIMEOUT,
    /** The project XML download stopped before the whole file arrived. */
    XML_RESPONSE_TIMEOUT,
    /** "504 Gateway Timeout" on /projectXML. */
    XML_GATEWAY_TIMEOUT,
    /** The project XML could not be had. */
    NO_XML,
    /** A packet of the project XML was lost. */
    PACKET_LOST,
    /** "500 Internal Server Error" on /ipAddress. */
    BRIDGE_IP_UNAVAILABLE,
    /** "400 Bad Request" on /ipAddress. */
    BRIDGE_IP_MALFORMED_REQUEST,
    /** A bare "404": the bridge does not implement /ipAddress. */
    BRIDGE_IP_UNIMPLEMENTED,
    /** The bridge speaks a newer protocol than the app. */
    APP_PROTOCOL_OUTDATED,
    /** The bridge speaks an older protocol than the app. */
    BRIDGE_PROTOCOL_OUTDATED,
    /** The bridge's LEAP version is too old for the app. */
    OBSOLETE_LEAP_VERSION,
    /** The bridge's LEAP version is too old and its update needs the dealer's help. */
    OBSOLETE_LEAP_VERSION_ASSISTANCE_REQUIRED,
    /** The guest's access to the home was removed from the bridge. */
    GUEST_ACCESS_WIPED
}
