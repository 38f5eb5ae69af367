/*
 * Lists the five zone kinds that getZoneObjectType reports.
 */
package com.dradalor.lutronconnect.model;

public enum ZoneObjectType {
    Light, Shade, Motor, Fan, Misc;
}
