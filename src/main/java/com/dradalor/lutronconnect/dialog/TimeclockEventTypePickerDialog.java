/*
 * Offers two kinds of timeclock event, daily and holiday, and tells a
 * TimeclockEventTypePickerListener which one was tapped. onCreateDialog builds a ListView over a
 * TimeclockEventTypePickerAdapter filled from getTCEventChoices. It keeps the adapter so
 * onItemClick can map the tapped position back to its view model. The choice is dispatched by the
 * model's event type, not by its position, and the dialog closes after any tap.
 */
package com.dradalor.lutronconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.TimeclockEventTypePickerAdapter;
import com.dradalor.lutronconnect.common.adapter.viewmodel.TimeclockEventTypeChoiceViewModel;
import com.dradalor.lutronconnect.common.enums.TimeclockEventType;
import com.dradalor.lutronconnect.listener.TimeclockEventTypePickerListener;

import java.util.ArrayList;
import java.util.List;

public class TimeclockEventTypePickerDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
    private TimeclockEventTypePickerListener mTimeclockEventTypePickerListener;
    private TimeclockEventTypePickerAdapter mTimeClockTimeclockEventTypePickerAdapter;

    /**
     * Takes no arguments; the listener has to be set separately through
     * setTimeclockEventTypePickerListener.
     */
    public static TimeclockEventTypePickerDialog newInstance()
    {
        return new TimeclockEventTypePickerDialog();
    }

    public void setTimeclockEventTypePickerListener(final TimeclockEventTypePickerListener timeclockEventTypePickerListener)
    {
        mTimeclockEventTypePickerListener = timeclockEventTypePickerListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setTitle(R.string.new_event_default_name);
        final ListView timeclockEventChoiceListView = new ListView(activity);
        timeclockEventChoiceListView.setOnItemClickListener(this);
        dialogBuilder.setView(timeclockEventChoiceListView);
        // Stored in a field because onItemClick needs this adapter to turn a position back into
        // its choice.
        mTimeClockTimeclockEventTypePickerAdapter = new TimeclockEventTypePickerAdapter(activity, getTCEventChoices());
        timeclockEventChoiceListView.setAdapter(mTimeClockTimeclockEventTypePickerAdapter);

        return dialogBuilder.create();
    }

    private List<TimeclockEventTypeChoiceViewModel> getTCEventChoices()
    {
        final List<TimeclockEventTypeChoiceViewModel> eventViewModels = new ArrayList<>();
        // The choice labelled daily carries TimeclockEventType.WEEKLY, so tapping it calls
        // onWeeklyEventTypeSelected.
        final TimeclockEventTypeChoiceViewModel dailyEventViewModel = new TimeclockEventTypeChoiceViewModel(
                                                                            getString(R.string.daily),
                                                                            getString(R.string.daily_event_description),
                                                                            TimeclockEventType.WEEKLY);
        final TimeclockEventTypeChoiceViewModel holidayEventViewModel = new TimeclockEventTypeChoiceViewModel(
                                                                            getString(R.string.holiday),
                                                                            getString(R.string.holiday_event_description),
                                                                            TimeclockEventType.HOLIDAY);

        // The order of adding sets the list order: daily at position 0, holiday at position 1.
        eventViewModels.add(dailyEventViewModel);
        eventViewModels.add(holidayEventViewModel);

        return eventViewModels;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // For example, tapping position 1 returns the holiday model, whose HOLIDAY type leads to
        // onHolidayEventTypeSelected.
        final TimeclockEventTypeChoiceViewModel eventTypeChoiceViewModel = mTimeClockTimeclockEventTypePickerAdapter.getItem(position);

        // A null model or a missing listener skips the callback, but the dialog still closes.
        if(eventTypeChoiceViewModel != null && mTimeclockEventTypePickerListener!= null)
        {
            switch (eventTypeChoiceViewModel.getEventType())
            {
                case WEEKLY:
                    mTimeclockEventTypePickerListener.onWeeklyEventTypeSelected();
                    break;
                case HOLIDAY:
                    mTimeclockEventTypePickerListener.onHolidayEventTypeSelected();
                    break;
                // Any other event type is ignored; getTCEventChoices only builds WEEKLY and
                // HOLIDAY choices.
                default:
                    break;
            }

        }

        dismiss();
    }
}
