/*
 * Boolean analytics values, each mapped to a string resource; getStateValue returns that resource
 * id, not text.
 */
package com.dradalor.lutronconnect.common.enums;

import com.dradalor.lutronconnect.R;

public enum AnalyticsStateEnum {
    TRUE(R.string.value_true),
    FALSE(R.string.value_false);

    private final int mStateResourceId;

    private AnalyticsStateEnum(int stateResourceId) {
        mStateResourceId = stateResourceId;
    }

    public int getStateValue() {
        return mStateResourceId;
    }
}
