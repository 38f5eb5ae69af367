/*
 * Analytics action values, each tied to a string resource that names the action.
 */
package com.dradalor.lutronconnect.common.enums;

import com.dradalor.lutronconnect.R;

public enum AnalyticsActionEnum {
    RAISE(R.string.value_raise),
    LOWER(R.string.value_lower),
    OPEN(R.string.value_open),
    CLOSE(R.string.value_close),
    ON(R.string.value_on),
    OFF(R.string.value_off);

    private final int mStateResourceId;

    private AnalyticsActionEnum(int stateResourceId) {
        mStateResourceId = stateResourceId;
    }

    /**
     * Returns the resource id, not text; it must be resolved through a Context before it can be
     * used as a string.
     */
    public int getStateValue() {
        return mStateResourceId;
    }
}
