/*
 * Two app themes; safeValueOf turns a stored name into a theme without throwing.
 */
package com.dradalor.lutronconnect.common.enums;

public enum ThemeEnum {
    BlackTheme,
    WhiteTheme;

    /**
     * Null or unrecognized names, such as "Dark", fall back to WhiteTheme; matching is exact and
     * case-sensitive, as valueOf requires.
     */
    public static ThemeEnum safeValueOf(String theme) {
        if (theme != null) {
             try {
                 return ThemeEnum.valueOf(theme);
             }
             catch(IllegalArgumentException e) {
                 return WhiteTheme;
             }
        }
        return WhiteTheme;
    }
}
