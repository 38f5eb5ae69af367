/*
 * Fixed-time or astronomic event kinds. safeValueOf returns null when the name matches no
 * constant.
 */
package com.dradalor.model.enums;

public enum TimeEventTypeEnum {
    FixedTime,
    Astronomic;

    public static TimeEventTypeEnum safeValueOf(String typeString) {
        try {
            return valueOf(typeString);
        } catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
