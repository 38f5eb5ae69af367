/*
 * Gesture actions a ViewActionDetector can report; each one is opt-in through its builder.
 */
package com.dradalor.uicomponents.gesture;

public enum ViewActionEnum {
	SINGLE_TAP, SINGLE_TAP_RELEASED, DOUBLE_TAP, DOUBLE_TAP_RELEASED, HOLD, HOLD_RELEASED
}
