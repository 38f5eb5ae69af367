/*
 * Two-valued enum that tells SYSTEM apart from AREA; nothing else is defined on it.
 */
package com.dradalor.lutronconnect.communication.events.batterystatus;

public enum TerminateHeaderEnum {
    SYSTEM,
    AREA
}
