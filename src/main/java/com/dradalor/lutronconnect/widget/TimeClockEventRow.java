/*
 * Shows one time-clock event as a row: its name, its display time joined to its active days or
 * holiday dates, and, on HWQS systems, the name of the time clock it belongs to. The row can be
 * bound again: init inflates the layout only the first time, and later calls only refresh the
 * texts and the tag.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;

public class TimeClockEventRow extends LinearLayout {
    private boolean inflated;

    private TimeClockEvent mEvent;

    public TimeClockEventRow(Context context) {
        super(context);
        inflated = false;
    }

    /**
     * A null event still replaces mEvent, but it leaves the views, their texts and the tag as they
     * were.
     */
    public void init(TimeClockEvent event) {
        mEvent = event;

        if (mEvent != null) {
            if (!inflated) {
                LayoutInflater.from(getContext()).inflate(R.layout.layout_timeclock_event_row, this);
                inflated = true;
            }

            setTag(mEvent);

            TextView eventNameTv = findViewById(R.id.timeclock_event_name);
            TextView timeAndDaysTv = findViewById(R.id.timeclock_time_and_days_txt);
            TextView timeClockNameTv = findViewById(R.id.timeclock_name_txt);
            eventNameTv.setText(mEvent.getName());
            // Builds the display time, then " | ", then the dates. For event types other than
            // weekly or holiday, getDatesText returns an empty string, so the text ends in " | ".
            timeAndDaysTv.setText(mEvent.getTimeForDisplay(getContext(), false) + " | " + getDatesText());

            // Visibility is only ever set to VISIBLE here; on other system types the label keeps
            // whatever visibility the layout or an earlier bind gave it.
            if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS) {
                timeClockNameTv.setVisibility(View.VISIBLE);
                timeClockNameTv.setText(mEvent.getParentTimeClock().getName());
            }
        }
    }

    private String getDatesText() {
        String datesTxt = "";
        if (mEvent instanceof WeeklyTimeClockEvent) {
            datesTxt = GUIHelper.daysListString(getContext(), ((WeeklyTimeClockEvent) mEvent).getActiveDays(), false);
        } else if (mEvent instanceof HolidayTimeClockEvent) {
            datesTxt = ((HolidayTimeClockEvent) mEvent).getDatesString(getContext());
        }
        return datesTxt;
    }
}
