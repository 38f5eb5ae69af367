package com.dradalor.lutronconnect.common;

/**
 * Keypad button actions, with the action codes that the bridge sends and reads in
 * "#DEVICE,&lt;device&gt;,&lt;component&gt;,&lt;action&gt;" and "~DEVICE,..." lines, and that the project XML
 * gives in its ActionType attribute.
 */
public enum ActionType {
    PRESS(3),
    RELEASE(4),
    HOLD(5),
    DOUBLETAP(6),
    HOLDRELEASE(32),
    // No code for the double-tap release is named anywhere in the app; this one follows
    // hold release.
    DOUBLETAPRELEASE(33);

    /**
     * This is the code on the wire and in the project XML. Codes must stay unique, because
     * getActionType returns the first match.
     */
    private final int mValue;

    ActionType(final int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns null for a code that no action has.
     */
    public static ActionType getActionType(final int value) {
        // Linear search over the constants, in declaration order.
        for (ActionType actionType : ActionType.values()) {
            if (actionType.mValue == value) {
                return actionType;
            }
        }
        return null;
    }
}
