/*
 * Lists four kinds of editable object.
 */
package com.dradalor.lutronconnect.common;

public enum EditObjectType   {
    HVAC,
    Timeclock,
    Keypad,
    HomeOwnerKeypad,
}
