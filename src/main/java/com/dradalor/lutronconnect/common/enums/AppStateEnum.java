/*
 * Whether the app is currently running or not.
 */
package com.dradalor.lutronconnect.common.enums;

public enum AppStateEnum {
    AppRunning,
    AppNotRunning
}
