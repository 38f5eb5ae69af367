/*
 * Binds each HVACEvent of one HVAC schedule to a row with an enable switch, a name, a start time
 * and stacked minus/plus buttons for the heat and cool setpoints. The HVAC given at construction
 * drives the layout: single-setpoint units show one setpoint, dual-setpoint units hide the heat or
 * cool controls for operating modes the unit lacks, and editing is turned off when the schedule is
 * not editable or HVAC tweaking is not enabled. The setpoint buttons are wired through
 * HvacSetpointHelper. After each change, the row reloads both temperatures from the temporary
 * setpoints held by ScheduleHelper.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.common.adapter.viewmodel.HvacEventViewHolder;
import com.dradalor.lutronconnect.helper.HvacSetpointHelper;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACEvent;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.dradalor.uicomponents.views.StackedButtonWithValueView;

import java.util.List;

/**
 * Displays the {@link com.dradalor.lutronconnect.model.HVACEvent}s of an {@link HVAC} in a RecyclerView.
 */
public class HvacEventsAdapter extends BaseRecyclerViewAdapter<HvacEventViewHolder, HVACEvent> {
    /**
     * Supplies the unit-wide settings used for every row: setpoint mode, available operating modes
     * and editability.
     */
    private final HVAC mHVAC;
    /**
     * Used for string lookups and styling. configureButton casts it to Activity, so it must be an
     * Activity.
     */
    private final Context mContext;

    /**
     * Constructor.
     */
    public HvacEventsAdapter(Context context, HVAC hvac, List<HVACEvent> events) {
        super(events);
        mHVAC = hvac;
        mContext = context;
    }

    @Override
    public HvacEventViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_hvac_schedule_event_view, parent, false);
        return new HvacEventViewHolder(view);
    }

    @Override
    public void onBindViewHolderOverload(final HvacEventViewHolder holder, HVACEvent event, int position) {
        holder.getSwitchEventStatus().setChecked(event.isEventEnabled());

        holder.getEventNameText().setText(HVACHelper.getLocalizedHVACEventName(mContext, event.getName()));

        // Shows the event's stored setpoints and passes the buttons as well. The refresh in
        // updateTemperatureText, by contrast, only rewrites the value text.
        HVACHelper.setTemperatureText(holder.getStackedButtonHeatSetPoint().getValueView(), mHVAC,
                event.getHeatSetpoint(), holder.getStackedButtonHeatSetPoint().getSecondButton(),
                holder.getStackedButtonHeatSetPoint().getFirstButton());

        HVACHelper.setTemperatureText(holder.getStackedButtonCoolSetPoint().getValueView(), mHVAC,
                event.getCoolSetpoint(), holder.getStackedButtonCoolSetPoint().getSecondButton(),
                holder.getStackedButtonCoolSetPoint().getFirstButton());

        // Each button pair edits the event in its own mode. Either callback refreshes both values,
        // because updateTemperatureText redraws heat and cool together.
        HvacSetpointHelper.setupButtons(event, holder.getStackedButtonCoolSetPoint().getValueView(),
                holder.getStackedButtonCoolSetPoint().getSecondButton(),
                holder.getStackedButtonCoolSetPoint().getFirstButton(),
                ScheduleHelper.EditSetpointMode.COOL, () -> updateTemperatureText(holder));

        HvacSetpointHelper.setupButtons(event, holder.getStackedButtonHeatSetPoint().getValueView(),
                holder.getStackedButtonHeatSetPoint().getSecondButton(),
                holder.getStackedButtonHeatSetPoint().getFirstButton(),
                ScheduleHelper.EditSetpointMode.HEAT, () -> updateTemperatureText(holder));

        holder.getEventTimeText().setText(TimeclockHelper.get12HrDisplayString(mContext, event.getEventTime()));

        // In single-setpoint mode the heat row acts as the only setpoint and takes the generic
        // label, and the cool row is hidden.
        if (mHVAC.isSingleSetpoint()) {
            holder.getCoolSetPointContainer().setVisibility(View.GONE);
            holder.getHeatSetPoint().setText(R.string.setpoint);
        } else {
            holder.getHeatSetPoint().setText(R.string.heat_setpoint);
            // Visibility is set in both branches, so a recycled row never keeps a container hidden
            // or shown from its earlier binding.
            if (!mHVAC.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.HEAT)) {
                holder.getHeatSetPointContainer().setVisibility(View.GONE);
            } else {
                holder.getHeatSetPointContainer().setVisibility(View.VISIBLE);
            }

            if (!mHVAC.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.COOL)) {
                holder.getCoolSetPointContainer().setVisibility(View.GONE);
            } else {
                holder.getCoolSetPointContainer().setVisibility(View.VISIBLE);
            }
        }

        if (mHVAC.isScheduleNotEditable() ||
                !(SystemManager.getInstance().isHVACTweakableEnabled(mContext))) {
            // Editing is disabled when the schedule is not editable or HVAC tweaking is not enabled.
            holder.getSwitchEventStatus().setEnabled(false);
            holder.getStackedButtonCoolSetPoint().setEnabled(false);
            holder.getStackedButtonHeatSetPoint().setEnabled(false);
            holder.getEventTimeText().setEnabled(false);
        } else {
            holder.getSwitchEventStatus().setEnabled(true);
            // The listener looks up the item by the holder's current adapter position instead of
            // capturing the bound event, so it updates the right event even if rows shift after
            // binding. The flag is stored as 1 for on and 0 for off.
            holder.getSwitchEventStatus().setOnCheckedChangeListener((buttonView, isChecked) -> {
                HVACEvent scheduleEvent = getItem(holder.getAdapterPosition());
                scheduleEvent.setEventEnabled(isChecked ? 1 : 0);
            });

            holder.getEventTimeText().setEnabled(true);
            // The event is attached as the view's tag, because the click handler receives only the
            // clicked view.
            holder.getEventTimeText().setTag(event);
            holder.getEventTimeText().setOnClickListener(HvacSetpointHelper::createTimePickerDialog);
        }

        // In each pair the first button is minus and the second is plus. configureButton gives
        // them left-rounded and right-rounded backgrounds to match.
        holder.getStackedButtonCoolSetPoint().setFirstButtonText("-");
        holder.getStackedButtonCoolSetPoint().setSecondButtonText("+");

        holder.getStackedButtonHeatSetPoint().setFirstButtonText("-");
        holder.getStackedButtonHeatSetPoint().setSecondButtonText("+");

        configureButton(mContext, holder.getStackedButtonCoolSetPoint());
        configureButton(mContext, holder.getStackedButtonHeatSetPoint());
    }

    private void updateTemperatureText(HvacEventViewHolder holder) {
        // Reads the temporary setpoints shared through ScheduleHelper rather than the event's own
        // values, so it shows edits made through the buttons.
        HVACHelper.setTemperatureText(holder.getStackedButtonHeatSetPoint().getValueView(), mHVAC,
                ScheduleHelper.getTemporaryHeatSetpoint());
        HVACHelper.setTemperatureText(holder.getStackedButtonCoolSetPoint().getValueView(), mHVAC,
                ScheduleHelper.getTemporaryCoolSetpoint());
    }

    private void configureButton(Context context, StackedButtonWithValueView buttonWithValueView) {
        // Both colors are resolved from theme attributes through an Activity cast, which fails if
        // the context is not an Activity.
        @ColorInt int colorAccent = ViewUtils.getColorFromAttributes((Activity) context, R.attr.colorAccent);
        @ColorInt int colorBackgroundAccent = ViewUtils.getColorFromAttributes((Activity) context,
                R.attr.dradalorBackgroundOpaque);

        //Button text color selector
        ColorStateList colorProgram = new ColorStateList(new int[][]{{android.R.attr.state_pressed},
                {}}, new int[]{colorBackgroundAccent, colorAccent});
        // In the ColorStateList the pressed state must come first, because the empty state set
        // matches any state. Pressed text uses the opaque background color and every other state
        // uses the accent color.
        buttonWithValueView.setButtonTextColor(colorProgram);

        Drawable upActiveDrawable = ContextCompat.getDrawable(context,
          R.drawable.right_rounded_shape_inactive);
        Drawable downActiveDrawable = ContextCompat.getDrawable(context,
                R.drawable.left_rounded_shape_inactive);
        Drawable upInactiveDrawable = ContextCompat.getDrawable(context,
                R.drawable.right_rounded_shape_inactive);
        Drawable downInactiveDrawable = ContextCompat.getDrawable(context,
                R.drawable.left_rounded_shape_inactive);
        // The first two drawables are tinted with the accent color and become the active state of
        // each selector. The last two are the inactive state.
        GUIHelper.colorDrawableWithAccentColor(context, upActiveDrawable);
        GUIHelper.colorDrawableWithAccentColor(context, downActiveDrawable);
        // The plus (second) button gets the right-rounded shape and the minus (first) button gets
        // the left-rounded shape.
        buttonWithValueView.setSecondButtonBackground(ViewUtils.getSelector(upActiveDrawable, upInactiveDrawable));
        buttonWithValueView.setFirstButtonBackground(ViewUtils.getSelector(downActiveDrawable, downInactiveDrawable));
    }
}
