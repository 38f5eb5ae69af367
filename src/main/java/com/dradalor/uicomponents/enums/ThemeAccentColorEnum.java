/*
 * Maps a theme name to one of twelve accent constants, each holding an R.color resource id.
 * safeValueOf falls back to BrightBlue for null or unmatched names, so callers always get a usable
 * color.
 */
package com.dradalor.uicomponents.enums;

import com.dradalor.uicomponents.R;

public enum  ThemeAccentColorEnum {
    Red(R.color.maroon_color),
    Pink(R.color.pink_color),
    Orange(R.color.orange_color),
    Yellow(R.color.yellow_color),
    DarkGreen(R.color.dark_green_color),
    LightGreen(R.color.light_green_color),
    Teal(R.color.teal_color),
    BrightBlue(R.color.bright_blue_color),
    SkyBlue(R.color.sky_blue_color),
    DarkBlue(R.color.dark_blue_color),
    Violet(R.color.violet_color),
    Purple(R.color.purple_color);

    private int mColor;
    private ThemeAccentColorEnum(int color){
        this.mColor = color;
    }

    /**
     * Returns the color resource id, not a resolved ARGB value.
     */
    public int getColor(){
        return mColor;
    }

    public static ThemeAccentColorEnum safeValueOf(String theme) {

        ThemeAccentColorEnum accentColor;
        try {
            // Null is handled before valueOf, because valueOf throws NullPointerException for
            // null, which the catch below would not handle.
            if (theme == null)
                accentColor = BrightBlue;
            else
                accentColor = valueOf(theme);
        } catch (IllegalArgumentException iae) {
            // Matching is case-sensitive, so "pink" lands here and yields BrightBlue, while "Pink"
            // yields Pink.
            accentColor = BrightBlue;
        }
        return accentColor;

    }
}
