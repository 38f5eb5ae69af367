/*
 * Sunrise or sunset types. safeValueOf turns any failed parse, null included, into UNKNOWN.
 */
package com.dradalor.model.enums;

public enum AstronomicTypeEnum {
    Sunrise,
    Sunset,
    @Deprecated UNKNOWN;

    public static AstronomicTypeEnum safeValueOf(String typeString) {
        try {
            return valueOf(typeString);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
