package com.dradalor.lutronconnect.common;

/**
 * Enum definition for designation of where a FavoriteObject is appearing.
 */
public enum FavoriteShowOnOptionEnum {

    /**
     * getValue() gives the number stored for each option; changing these numbers alters the value
     * every caller reads back.
     */
    UNSET(0),
    HOMEGLANCE(1),
    WIDGET(2);

    private final int mValue;

    /**
     * Constructor that passes in its value.
     * @param value The value to use for the enum value.
     */
    FavoriteShowOnOptionEnum(final int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
