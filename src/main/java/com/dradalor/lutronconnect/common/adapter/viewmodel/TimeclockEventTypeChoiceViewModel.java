/*
 * Immutable choice for a timeclock event-type picker, pairing a title and subtitle with the event
 * type chosen when that option is picked.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import com.dradalor.lutronconnect.common.enums.TimeclockEventType;

public class TimeclockEventTypeChoiceViewModel {
    private final String mTitle;
    private final String mSubtitle;
    private final TimeclockEventType mEventType;

    public TimeclockEventTypeChoiceViewModel(String title, String subtitle, TimeclockEventType eventType) {
        mTitle = title;
        mSubtitle = subtitle;
        mEventType = eventType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubtitle;
    }

    public TimeclockEventType getEventType() {
        return mEventType;
    }
}
