/*
 * Three-state firmware compatibility result, with no codes or behavior attached.
 */
package com.dradalor.lutronconnect.communication.discovery;

public enum BridgeFirmwareCompatibilityStatus {
    COMPATIBLE, INCOMPATIBLE, PENDING
}
