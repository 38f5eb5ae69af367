/*
 * Four plain outcome constants, with no attached values or behavior.
 */
package com.dradalor.lutronconnect.common;

public enum HomeSyncEnum {

    NO_CHANGES,
    DEFAULT_HOME_WIPED,
    HOME_LIST_UPDATED,
    DEFAULT_HOME_UPDATED
}
