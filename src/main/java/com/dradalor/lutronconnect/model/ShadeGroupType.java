/*
 * Kinds of shade group, which ShadeGroup.getUIType maps to UI types.
 */
package com.dradalor.lutronconnect.model;

public enum ShadeGroupType {
    UNKNOWN,
    ROLLER,
    VENETIAN,
    HORIZONTAL_SHEER
}
