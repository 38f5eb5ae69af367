package com.dradalor.lutronconnect.common;

/**
 * Whether a connection service is connected to the bridge.
 */
public enum ConnectionStateEnum {
    /**
     * Only two states; no in-between state such as connecting is tracked.
     */
    Connected,
    Disconnected
}
