/*
 * Immutable holder of a single message string, fixed at construction and returned as is.
 */
package com.dradalor.lutronconnect.communication.events.batterystatus;

public class BatteryStatusDialogAlertEvent {
    private final String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public BatteryStatusDialogAlertEvent(String message) {
        mMessage = message;
    }
}
