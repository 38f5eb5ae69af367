package com.dradalor.lutronconnect.common;

/**
 * Enum to keep track types of UI notifications that we might need to know about
 *
 */
public enum UINotificationEnum {
    /**
     * Sent when zone status has finished updating.
     */
    ZONE_STATUS_COMPLETED;
}
