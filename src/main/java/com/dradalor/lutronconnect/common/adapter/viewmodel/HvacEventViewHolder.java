/*
 * Caches the views of one HVAC event row: event name, time, an on/off switch, and cool and heat
 * set-point controls with their containers. All views are looked up once in the constructor and
 * kept final, so an adapter can bind values and show or hide each set-point container per event.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.views.CommonViewHolder;
import com.dradalor.uicomponents.views.StackedButtonWithValueView;

public class HvacEventViewHolder extends CommonViewHolder {

    private final TextView mTvEventName;
    private final SwitchCompat mSwitchEventStatus;
    private final StackedButtonWithValueView mStackedButtonCoolSetPoint;
    private final StackedButtonWithValueView mStackedButtonHeatSetPoint;
    private final TextView mTvEventTime;
    private final TextView mTvHeatSetPoint;
    private final RelativeLayout mCoolSetPointContainer;
    private final RelativeLayout mHeatSetPointContainer;

    /**
     * The inflated layout must contain every id looked up here; a missing id leaves that getter
     * returning null.
     */
    public HvacEventViewHolder(View eventView) {
        super(eventView);
        mTvEventName = (TextView) eventView.findViewById(R.id.tv_event_name);
        mSwitchEventStatus = (SwitchCompat) eventView.findViewById(R.id.switch_event_status);
        mStackedButtonCoolSetPoint = (StackedButtonWithValueView) eventView.findViewById(R.id.stackedButtonViewCoolSetPoint);
        mStackedButtonHeatSetPoint = (StackedButtonWithValueView) eventView.findViewById(R.id.stackedButtonViewHeatSetPoint);
        mTvEventTime = (TextView) eventView.findViewById(R.id.tv_event_time);
        mTvHeatSetPoint = (TextView) eventView.findViewById(R.id.tv_heat_set_point);
        mCoolSetPointContainer = (RelativeLayout) eventView.findViewById(R.id.view_cool_set_point_container);
        mHeatSetPointContainer = (RelativeLayout) eventView.findViewById(R.id.view_heat_set_point_container);
    }

    public TextView getEventNameText() { return mTvEventName; }
    public TextView getEventTimeText() { return mTvEventTime; }
    /**
     * This heat set-point text view is separate from the heat stacked button, so a binder may fill
     * either one.
     */
    public TextView getHeatSetPoint() { return mTvHeatSetPoint; }
    public StackedButtonWithValueView getStackedButtonCoolSetPoint() { return mStackedButtonCoolSetPoint; }
    public StackedButtonWithValueView getStackedButtonHeatSetPoint() { return mStackedButtonHeatSetPoint; }
    public SwitchCompat getSwitchEventStatus() { return mSwitchEventStatus; }

    /**
     * The containers let a binder hide a whole set-point block, stacked button included, for
     * events that do not use it.
     */
    public RelativeLayout getCoolSetPointContainer() { return mCoolSetPointContainer; }
    public RelativeLayout getHeatSetPointContainer() { return mHeatSetPointContainer; }
}
