/*
 * Wires up the raise and lower buttons that edit the heat or cool setpoint of an HVAC schedule
 * event, and opens a time picker that edits the event's time. A tap changes the temporary setpoint
 * held in ScheduleHelper's static state by one step. It then refreshes the arrow graying and the
 * temperature label, copies both temporary setpoints into the current selected event and notifies
 * the listener. A long press posts a RaiseLowerSetpoint on the shared handler, and that runnable
 * repeats the same step every 200 ms; the OnDragOffListener set as the touch listener gets the
 * same handler. The time picker lives in static fields, so each new call dismisses any dialog
 * still showing, and a static flag decides whether an onTimeSet call writes the time.
 */
package com.dradalor.lutronconnect.helper;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.OnDragOffListener;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACEvent;
import com.dradalor.uicomponents.utils.ViewUtils;

public class HvacSetpointHelper
{
    /**
     * One handler serves every button, so the repeating runnable and each button's
     * OnDragOffListener use the same queue. It is built without a Looper argument, so it binds to
     * the looper of the thread that initializes this class.
     */
    private static final Handler sRaiseLowerHandler = new Handler();
    /**
     * The picker from the last createTimePickerDialog call, kept so the next call can dismiss it
     * before replacing it.
     */
    private static       TimePickerDialog sTimePicker;
    /**
     * When true, onTimeSet returns without touching the event. The cancel listener and the
     * negative button set it, the positive button clears it, and the first applied onTimeSet sets
     * it again so a repeated delivery is dropped.
     */
    private static       boolean sTimePickerIgnoreTimeSet;

    private enum RaiseOrLower {
        RAISE,
        LOWER
    }

    public interface OnSetPointUpdatedListener {
        public abstract void onSetPointUpdated();
    }

    /**
     * One step of continuous raising or lowering during a long press. Each run reposts itself
     * after 200 ms, about five steps a second, for as long as it stays queued on
     * sRaiseLowerHandler.
     */
    private static class RaiseLowerSetpoint implements Runnable {
        final Button theButton;
        final ScheduleHelper.EditSetpointMode mode;
        final RaiseOrLower purpose;
        final Button theOtherButton;
        final TextView text;
        final OnSetPointUpdatedListener mOnSetPointUpdatedListener;

        public RaiseLowerSetpoint(final Button theButton, final ScheduleHelper.EditSetpointMode mode, final RaiseOrLower purpose, final Button theOtherButton, final TextView text,
                final OnSetPointUpdatedListener  onSetPointUpdatedListener)
        {
            this.theButton = theButton;
            this.mode = mode;
            this.purpose = purpose;
            this.theOtherButton = theOtherButton;
            this.text = text;
            this.mOnSetPointUpdatedListener = onSetPointUpdatedListener;
        }

        @Override
        public void run() {
            if (purpose == RaiseOrLower.RAISE) {
                ScheduleHelper.raiseTempForEditSetpoints(mode);
            } else {
                ScheduleHelper.lowerTempForEditSetpoints(mode);
            }
            // The arrows and label are refreshed from the temporary values that the step just
            // changed, before those values are copied into the event.
            updateRaiseLowerButtons(theButton, mode, purpose, theOtherButton, text);
            // Both temporary setpoints are copied into the selected event on every step, not only
            // the one for this mode.
            ScheduleHelper.getCurrentSelectedEvent().setCoolSetpoint(ScheduleHelper.getTemporaryCoolSetpoint());
            ScheduleHelper.getCurrentSelectedEvent().setHeatSetpoint(ScheduleHelper.getTemporaryHeatSetpoint());
            if (mOnSetPointUpdatedListener != null)
            {
                mOnSetPointUpdatedListener.onSetPointUpdated();
            }
            // With the 200 ms delay, a 2-second hold gives the immediate first step plus about ten
            // more.
            sRaiseLowerHandler.postDelayed(this, 200);
        }
    }

    /**
     * Passes the raise button in the second slot (HEAT) or the first slot (any other mode), and
     * the lower button in the fourth or third slot, with the other mode's slots null. Whether
     * theButton or theOtherButton is the raise button depends on purpose.
     */
    private static void updateRaiseLowerButtons(final Button theButton, final ScheduleHelper.EditSetpointMode mode, final RaiseOrLower purpose, Button theOtherButton,
            final TextView text)
    {
        if (mode == ScheduleHelper.EditSetpointMode.HEAT) {
            if (purpose == RaiseOrLower.RAISE) {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(null, theButton, null, theOtherButton);
            } else {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(null, theOtherButton, null, theButton);
            }
        } else {
            if (purpose == RaiseOrLower.RAISE) {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(theButton, null, theOtherButton, null);
            } else {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(theOtherButton, null, theButton, null);
            }
        }
        // The label shows the temporary cool setpoint only in COOL mode; every other mode shows
        // the heat value.
        HVACHelper.setTemperatureText(text, (HVAC) GUIManager.getInstance().getSelectedSchedule(),
                mode == ScheduleHelper.EditSetpointMode.COOL ? ScheduleHelper.getTemporaryCoolSetpoint() : ScheduleHelper.getTemporaryHeatSetpoint());
        // The TextView's context is cast to Activity, so the label must belong to an Activity for
        // the color lookup.
        text.setTextColor(ViewUtils.getColorFromAttributes((Activity) text.getContext(), android.R.attr.textColorSecondary));
    }

    /**
     * Installs the click, long-click and touch listeners on one button. setupButtons calls it
     * twice with the roles swapped, so each button knows its partner for graying.
     */
    private static void configureRaiseLowerButton(final HVACEvent event, final HVAC hvac, final Button theButton, final ScheduleHelper.EditSetpointMode mode, final RaiseOrLower purpose,
            final Button theOtherButton, final TextView text, final OnSetPointUpdatedListener onSetPointUpdatedListener)
    {
        // Editing state is initialized from this event before the first refresh, so the label and
        // arrows start from the event's own values.
        ScheduleHelper.initSetpointEditing(hvac, event);
        updateRaiseLowerButtons(theButton, mode, purpose, theOtherButton, text);

        theButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // ScheduleHelper's editing state is static and shared, so it is re-initialized
                // from this hvac and event on every tap. The step then applies to this event even
                // if other buttons used that state in between.
                ScheduleHelper.initSetpointEditing(hvac, event);
                if (purpose == RaiseOrLower.RAISE)
                {
                    ScheduleHelper.raiseTempForEditSetpoints(mode);
                }
                else
                {
                    ScheduleHelper.lowerTempForEditSetpoints(mode);
                }
                updateRaiseLowerButtons(theButton, mode, purpose, theOtherButton, text);
                ScheduleHelper.getCurrentSelectedEvent().setCoolSetpoint(ScheduleHelper.getTemporaryCoolSetpoint());
                ScheduleHelper.getCurrentSelectedEvent().setHeatSetpoint(ScheduleHelper.getTemporaryHeatSetpoint());
                
                if (onSetPointUpdatedListener != null)
                {
                    onSetPointUpdatedListener.onSetPointUpdated();
                }
            }
        });

        theButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ScheduleHelper.initSetpointEditing(hvac, event);
                // The posted runnable takes its first step at once. Returning true consumes the
                // long press, so no click fires when the finger lifts.
                sRaiseLowerHandler.post(new RaiseLowerSetpoint(theButton, mode, purpose, theOtherButton, text, onSetPointUpdatedListener));
                return true;
            }
        });

        // The touch listener gets the same handler that the repeating runnable is posted to.
        theButton.setOnTouchListener(new OnDragOffListener(sRaiseLowerHandler));
    }

    /**
     * Both buttons share the event, label, mode and listener; only their raise or lower role
     * differs.
     */
    public static void setupButtons(final HVACEvent event, final TextView tempView, final Button increaseButton, final Button decreaseButton, final ScheduleHelper.EditSetpointMode mode, final
    OnSetPointUpdatedListener onSetPointUpdatedListener)
    {
        // The selected schedule must be an HVAC for this cast to succeed.
        final HVAC hvac = (HVAC) GUIManager.getInstance().getSelectedSchedule();

        configureRaiseLowerButton(event, hvac, increaseButton, mode, RaiseOrLower.RAISE, decreaseButton, tempView, onSetPointUpdatedListener);
        configureRaiseLowerButton(event, hvac, decreaseButton, mode, RaiseOrLower.LOWER, increaseButton, tempView, onSetPointUpdatedListener);
    }

    /**
     * The view's tag must be an HVACEvent, and the view itself must be a TextView because
     * onTimeSet casts it to write the new time.
     */
    public static void createTimePickerDialog(final View view)
    {
        AppLog.d("HvacSchedulingPane createTimePickerDialog");

        // Dismisses any earlier picker so that only one is on screen.
        GUIHelper.safelyDismissDialog(sTimePicker);

        AppLog.d("HvacSchedulingPane createTimePickerDialog going to setup");

        // Cleared so that a confirmed time from this new dialog is applied.
        sTimePickerIgnoreTimeSet = false;
        HVACEvent event = (HVACEvent) view.getTag();

        // Index 0 holds the hour and index 1 the minute, parsed from the event's stored time
        // string.
        int[] hourmin = TimeclockHelper.hourAndMinuteFromDisplayString(view.getContext(), event.getEventTime());
        sTimePicker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker viewTimePicker, int hourOfDay, int minute)
            {
                AppLog.d("HvacSchedulingPane createTimePickerDialog sTimePicker onTimeSet");
                if (sTimePickerIgnoreTimeSet)
                {
                    AppLog.d("HvacSchedulingPane createTimePickerDialog sTimePicker onTimeSet sTimePickerIgnoreTimeSet TRUE");
                    return;
                }
                // Set before the event is written, so any further onTimeSet call for this dialog
                // returns early.
                sTimePickerIgnoreTimeSet = true;
                // Stores the time as the padded hour and minute joined by a colon; the label then
                // gets the display form built by get12HrDisplayString.
                event.setEventTime(TimeclockHelper.pad(hourOfDay) + ":" + TimeclockHelper.pad(minute));
                ((TextView) view).setText(TimeclockHelper.get12HrDisplayString(viewTimePicker.getContext(), event.getEventTime()));
            }
        }, hourmin[0], hourmin[1], DateFormat.is24HourFormat(ConnectApplication.getContext()));

        // Back presses and dialog.cancel() land here and block any later onTimeSet from writing.
        sTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                AppLog.d("HvacSchedulingPane createTimePickerDialog sTimePicker onCancel");
                sTimePickerIgnoreTimeSet = true;
            }
        });

        // The custom positive button clears the flag, then forwards to the dialog's own onClick,
        // which reads the picker and calls the OnTimeSetListener above.
        sTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, view.getContext().getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                AppLog.d("HvacSchedulingPane createTimePickerDialog sTimePicker BUTTON_POSITIVE onClick");
                sTimePickerIgnoreTimeSet = false;
                sTimePicker.onClick(dialog, which);
            }
        });
        // dialog.cancel() also fires the cancel listener, which sets the same flag again.
        sTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, view.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                AppLog.d("HvacSchedulingPane createTimePickerDialog sTimePicker BUTTON_NEGATIVE onClick");
                sTimePickerIgnoreTimeSet = true;
                dialog.cancel();
            }
        });
        // Back cancels the dialog, but a touch outside it does not.
        sTimePicker.setCancelable(true);
        sTimePicker.setCanceledOnTouchOutside(false);
        AppLog.d("HvacSchedulingPane createTimePickerDialog sTimePicker show");
        sTimePicker.show();
    }
}
