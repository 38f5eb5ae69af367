/*
 * App customization options, each paired with a string resource id for its title, which getTitleId
 * returns.
 */
package com.dradalor.lutronconnect.common.enums;

import com.dradalor.lutronconnect.R;

public enum CustomizeAppTypeEnum {
    FLAT_LIST(R.string.customize_app_flat_list),
    SORT_DEVICES_ALPHABETICALLY(R.string.use_alphabetical_sort_order),
    SORT_EVENTS_BY_TIME(R.string.event_by_time_sort_order);
    private final int mResId;
    private CustomizeAppTypeEnum(int resId) {
        mResId = resId;
    }

    public int getTitleId() {
        return mResId;
    }
}
