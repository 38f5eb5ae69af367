/*
 * Kinds of home status: lights, shades and thermostat.
 */
package com.dradalor.lutronconnect.common.enums;

public enum HomeStatusTypeEnum {
    Lights,
    Shades,
    Thermostat
}
