package com.dradalor.lutronconnect.supportfeedback.enums;

/**
 * This enum defines options that can be used to select optional logs to include in shared logs.
 */
public enum SupportLogsOptionEnum {

    /**
     * Each constant widens the scope of the previous one, from app logs alone up to app, bridge
     * and processor logs.
     */
    APP,
    APP_BRIDGE,
    APP_BRIDGE_PROCESSOR
}
