/*
 * Timeclock event kinds: a weekly schedule or a holiday.
 */
package com.dradalor.lutronconnect.common.enums;

public enum TimeclockEventType {
    WEEKLY,
    HOLIDAY
}
