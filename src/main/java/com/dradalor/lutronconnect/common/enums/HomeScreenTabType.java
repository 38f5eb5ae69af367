/*
 * Home screen tabs whose values 0 to 2 match their declaration order, so lookup can turn a stored
 * int back into a tab.
 */
package com.dradalor.lutronconnect.common.enums;

public enum HomeScreenTabType {
    DEVICES(0), SCENES(1), EVENTS(2);

    private final int mValue;
    private HomeScreenTabType( int value )
    {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    private static HomeScreenTabType[] cachedValues = null;

    /**
     * Indexes the lazily cached values() array: lookup(2) gives EVENTS, 3 or more gives null, and
     * a negative index throws.
     */
    public static HomeScreenTabType lookup(final int index) {
        if (cachedValues == null) {
            cachedValues = HomeScreenTabType.values();
        }
        if (index < cachedValues.length) {
            return HomeScreenTabType.cachedValues[index];
        } else {
            return null;
        }
    }
}
