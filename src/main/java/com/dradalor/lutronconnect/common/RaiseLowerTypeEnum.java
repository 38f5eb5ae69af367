package com.dradalor.lutronconnect.common;

import androidx.annotation.StringRes;

import com.dradalor.lutronconnect.R;

/**
 * The direction of a raise/lower keypad button, as the project XML gives it in the button's
 * Direction attribute. It is stored by its position, so the order must stay as it is.
 */
public enum RaiseLowerTypeEnum {
    /**
     * Position 0 is Raise and 1 is Lower. A new direction must go at the end.
     */
    Raise(R.string.raise),
    Lower(R.string.lower);

    private final int mStringResourceId;

    RaiseLowerTypeEnum(@StringRes final int stringResourceId) {
        mStringResourceId = stringResourceId;
    }

    /**
     * @return the label shown on a button of this direction that has no engraving.
     */
    @StringRes
    public int getStringResourceId() {
        return mStringResourceId;
    }
}
