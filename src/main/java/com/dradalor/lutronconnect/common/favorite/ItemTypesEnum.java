/*
 * Item kinds for favorite selection, each holding a label resource; two are plurals and
 * thermostats a plain string.
 */
package com.dradalor.lutronconnect.common.favorite;

import com.dradalor.lutronconnect.R;

public enum ItemTypesEnum {

    TYPE_KEYPAD_BUTTONS(R.plurals.favorite_scene),
    TYPE_DEVICES(R.plurals.favorite_device),
    TYPE_THERMOSTATS(R.string.favorite_thermostat);

    private final int mLabelId;

    ItemTypesEnum(final int labelId) {
        mLabelId = labelId;
    }

    public int getLabelId() {
        return mLabelId;
    }
}
