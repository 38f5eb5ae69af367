/*
 * Declares four packet states: start, end, appending and not appending.
 */
package com.dradalor.lutronconnect.manager;

public enum PacketState {
    START,
    END,
    APPENDING,
    NOT_APPENDING
}
