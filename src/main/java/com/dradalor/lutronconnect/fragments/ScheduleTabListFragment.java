/*
 * Lists the timeclock events of every timeclock in the default project in one ListView, with
 * weekly events ahead of holiday events, and lets the user open an event or create a new one.
 * Opening and creating both go through shared BuilderManager state: the event's parent timeclock
 * becomes the current object and the event becomes the current event, then TimeClockActivity is
 * started. An edit-mode warning dialog comes before the editor until the user has accepted it, and
 * the live-editing preference is copied into BuilderManager on every path to the editor. On the
 * RADIORA2 system type with a current timeclock, a mode spinner is also shown, and its helper
 * receives TelnetManager timeclock updates while the view exists.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.activity.TimeClockActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.common.utils.CompatUtils;
import com.dradalor.lutronconnect.dialog.TimeclockEventTypePickerDialog;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.helper.TimeClockOverviewSpinnerHelper;
import com.dradalor.lutronconnect.listener.TimeclockEventTypePickerListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.widget.TimeClockEventRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScheduleTabListFragment extends BaseDradalorFragment {

    private static final String TAG = ScheduleTabListFragment.class.getSimpleName();
    /**
     * Read once when the fragment object is built, so the add-event limit and the event-type
     * prompt follow the system type current at that moment; onCreateView reads the system type
     * again for the spinner.
     */
    private final SystemType mSystemType =
            SystemManager.getInstance().safeGetCurrentSystemType();

    /** The timeclock event in this row was selected. This will open up the event details themselves. */
    private final AdapterView.OnItemClickListener mOnScheduleEventClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The event comes from the clicked row's tag; a row with a null tag ends the click
            // without opening anything.
            TimeClockEvent tcEvent = (TimeClockEvent) view.getTag();

            if (tcEvent != null) {

                // Runs before either branch, because both the warning dialog's buttons and the
                // direct path open the editor, which expects BuilderManager to already hold this
                // event.
                configureBuilderManager(tcEvent);

                // If the warning has not been accepted, showEditorWarning takes over and its
                // buttons open the editor; otherwise the editor opens straight away.
                if (!GUIManager.getInstance().getEditorWarningAccepted(getActivity())) {

                    showEditorWarning();
                } else {
                    // The flag defaults to false when the preference has never been stored, and it
                    // is pushed into BuilderManager before the editor activity starts.
                    boolean newLiveEditingEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.dradalor.lutronhome.live_editing_enabled", false);
                    BuilderManager.getInstance().setLiveEditingEnabled(newLiveEditingEnabled);
                    ScheduleTabListFragment.this.openTimeclockEventEditor();
                }
            }
        }
    };

    private ListView mScheduleListView = null;
    /**
     * Optional callback that receives every result arriving at onActivityResult; while it is null,
     * results reach only the superclass.
     */
    private PreferenceManager.OnActivityResultListener mOnActivityResultListener = null;
    /**
     * Dialog of the most recently shown event-type picker, kept so that showing another picker
     * first dismisses it.
     */
    private Dialog mTimeclockEventTypePickerDialog;
    /**
     * Set only on the RADIORA2 system type when a current timeclock exists; it is registered with
     * TelnetManager in onCreateView and removed in onDestroyView.
     */
    private TimeClockOverviewSpinnerHelper mSpinnerHelper = null;

    private final View.OnClickListener mOnAddNewEventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On RADIORA2 a new event is refused once the default project holds 100 or more
            // timeclock events. For example, with 99 events the add goes ahead, and with 100 the
            // limit message is shown instead.
            if (mSystemType == SystemType.RADIORA2 &&
                    ProjectManager.getInstance().getDefaultProject().getNumberOfTimeClockEvents() >= 100) {
                GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.maximum_number_of_events_reached));
            } else {
                // Other system types let the user choose a weekly or a holiday event; RADIORA2
                // creates a weekly event without asking.
                if (needsToPromptForEventType()) {
                    TimeclockEventTypePickerDialog colorPickerFragment = TimeclockEventTypePickerDialog.newInstance();
                    colorPickerFragment.setTimeclockEventTypePickerListener(new TimeclockEventTypePickerListener() {
                        @Override
                        public void onWeeklyEventTypeSelected() {
                            createNewTCEvent(false);
                        }

                        @Override
                        public void onHolidayEventTypeSelected() {
                            createNewTCEvent(true);
                        }
                    });
                    showFragmentDialog(colorPickerFragment);
                    // Runs the pending show transaction now so that the picker's dialog exists
                    // when it is read on the next line and can be dismissed by a later
                    // showFragmentDialog.
                    getFragmentManager().executePendingTransactions();
                    mTimeclockEventTypePickerDialog = colorPickerFragment.getDialog();
                } else {
                    createNewTCEvent(false);
                }
            }
        }
    };

    /**
     * Dismisses any earlier picker dialog before showing the new one under TAG, so a repeated tap
     * does not leave the old picker on screen.
     */
    private void showFragmentDialog(final DialogFragment dialogFragment) {
        GUIHelper.safelyDismissDialog(mTimeclockEventTypePickerDialog);
        dialogFragment.show(getFragmentManager(), TAG);
    }

    /**
     * Creates a holiday or weekly event after setting the matching prebuilt homeowner timeclock as
     * BuilderManager's current object. It then follows the same warning-or-editor path as tapping
     * an existing row; configureBuilderManager sets the current object to the new event's parent
     * and the current event to the new event.
     */
    private void createNewTCEvent(boolean isHolidayEvent) {
        TimeClockEvent tcEvent;

        if (isHolidayEvent) {
            BuilderManager.getInstance().setCurrentObject(TimeclockHelper.getPreBuiltHomeownerHolidayTimeclock());
            tcEvent = BuilderManager.getInstance().createNewHolidayTimeClockEvent(getContext());
        } else {
            BuilderManager.getInstance().setCurrentObject(TimeclockHelper.getPreBuiltHomeownerDailyTimeclock());
            tcEvent = BuilderManager.getInstance().createNewWeeklyTimeClockEvent(getContext());
        }

        ScheduleTabListFragment.this.configureBuilderManager(tcEvent);

        if (!GUIManager.getInstance().getEditorWarningAccepted(getActivity())) {

            ScheduleTabListFragment.this.showEditorWarning();
        } else {
            boolean newLiveEditingEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.dradalor.lutronhome.live_editing_enabled", false);
            BuilderManager.getInstance().setLiveEditingEnabled(newLiveEditingEnabled);
            // The added-event analytics tag is sent only when the editor opens directly, not when
            // the warning dialog is shown first.
            DradalorAnalytics.tagEvent(getString(R.string.event_timeclock_event_added));
            ScheduleTabListFragment.this.openTimeclockEventEditor();
        }
    }

    /**
     * RADIORA2 is the only system type that skips the weekly or holiday choice.
     */
    private boolean needsToPromptForEventType() {
        return mSystemType != SystemType.RADIORA2;
    }

    @Override
    public void setupHeader() {

    }

    /**
     * Inflates the list and wires the row and add-event clicks, then shows the mode spinner only
     * for RADIORA2 with a current timeclock before loading events. loadTimeclockEvents may instead
     * start the splash screen and finish the activity when no current timeclock exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rv = inflater.inflate(R.layout.schedule_list_fragment, container, false);
        mScheduleListView = (ListView) rv.findViewById(R.id.list_view);

        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.view_divider);
        mScheduleListView.setDivider(dividerDrawable);
        mScheduleListView.setOnItemClickListener(mOnScheduleEventClickListener);

        TextView addEvent = (TextView) rv.findViewById(R.id.add_event);
        addEvent.setText(GeneralHelper.concatenateString("+", " ", getString(R.string.add_any_event)));
        addEvent.setOnClickListener(mOnAddNewEventClickListener);
        
        LinearLayout tcModeSpinnerContainer = (LinearLayout) rv.findViewById(R.id.time_clock_mode_spinner_container);
        Spinner spinnerTimeClockMode = (Spinner) rv.findViewById(R.id.spinner_time_clock_mode);
        TimeClock tc = BuilderManager.getInstance().getCurrentTimeClock();
        // Read afresh here, unlike mSystemType, which was captured when the fragment object was
        // built.
        SystemType systemType = SystemManager.getInstance().safeGetCurrentSystemType();
        if (systemType == SystemType.RADIORA2 && tc != null) {
            tcModeSpinnerContainer.setVisibility(View.VISIBLE);
            mSpinnerHelper = new TimeClockOverviewSpinnerHelper(getContext(), tc);
            // Registered here and removed in onDestroyView, so the helper receives timeclock
            // updates only while this view exists.
            TelnetManager.getInstance().addTimeClockUpdateReceiver(mSpinnerHelper);
            mSpinnerHelper.setupUIControls(spinnerTimeClockMode);

        } else {
            tcModeSpinnerContainer.setVisibility(View.GONE);
        }

        loadTimeclockEvents();

        return rv;
    }

    /**
     * Rebuilds the list on each resume, so changes made while the fragment was paused, for example
     * in the editor activity, show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateLists();
    }

    /**
     * If there is a current timeclock, it is recorded as GUIManager's last state object and the
     * list is filled. If there is none, the user is sent to the splash screen and the hosting
     * activity is finished.
     */
    private void loadTimeclockEvents() {

        TimeClock timeClockToConfigure = BuilderManager.getInstance().getCurrentTimeClock();

        if (timeClockToConfigure != null) {

            GUIManager.getInstance().setLastStateObject(BuilderManager.getInstance()
                    .getCurrentTimeClock());

            populateLists();

        } else {
            AppLog.d(TAG + " loadTimeclockEvents: Timeclock to load is null, going to splash");
            Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Fills the list view with the events of all timeclocks.
     */
    private void populateLists() {
        // Each call builds a new adapter over a fresh snapshot of the project's events instead of
        // updating the old adapter in place.
        TimeclockEventAdapter adapter = new TimeclockEventAdapter(getActivity(), R.layout.layout_timeclock_event_row, getAllTimeclockEventsForAllTimeclocks());

        mScheduleListView.setAdapter(adapter);
        mScheduleListView.setTag(BuilderManager.getInstance().getCurrentTimeClock());
        adapter.notifyDataSetChanged();
    }


    /**
     * Collects the events of every timeclock in the project, weekly events first, then holiday events.
     */
    private List<TimeClockEvent> getAllTimeclockEventsForAllTimeclocks() {
        List<TimeClockEvent> weeklyEvents = new ArrayList<>();
        List<TimeClockEvent> holidayEvents  = new ArrayList<>();

        final List<TimeClockEvent> allTimeClockEvents = new ArrayList<>();

        for (TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
            weeklyEvents.addAll(timeClock.getWeeklyTimeClockEvents());
            holidayEvents.addAll(timeClock.getHolidayTimeClockEvents());
        }

        // Time order takes precedence, and alphabetical order by name applies only when time order
        // is off; with neither setting, events keep the order in which they were collected,
        // timeclock by timeclock. Each group is sorted on its own, so holiday events always follow
        // all weekly events.
        if (SystemHelper.useEventsByTimeSortOrder()) {
            // Uses the natural ordering of TimeClockEvent.
            Collections.sort(weeklyEvents);
            Collections.sort(holidayEvents);

        } else if (SystemHelper.sortAlphabetically()) {
            // Names are compared under the locale of the fragment's context.
            Locale locale = CompatUtils.getLocale(getContext());
            TimeclockHelper.sortTimeclockEventsByName(weeklyEvents, locale);
            TimeclockHelper.sortTimeclockEventsByName(holidayEvents, locale);
        }

        allTimeClockEvents.addAll(weeklyEvents);
        allTimeClockEvents.addAll(holidayEvents);

        return allTimeClockEvents;
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    public void setOnActivityResultListener(PreferenceManager.OnActivityResultListener onActivityResultListener) {

        this.mOnActivityResultListener = onActivityResultListener;
    }

    /**
     * Forwards every result, whatever its request code, to the registered listener after the
     * superclass has handled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (mOnActivityResultListener != null) {

            mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mScheduleListView != null) {

            mScheduleListView = null;
        }

        // The mode spinner goes with the view, so its helper stops taking mode updates.
        TelnetManager.getInstance().removeTimeClockUpdateReceiver(mSpinnerHelper);
        // Cleared so that the next onCreateView creates and registers a fresh helper for the new
        // spinner.
        mSpinnerHelper = null;
    }

    /**
     * getView builds a new TimeClockEventRow for every position instead of reusing convertView,
     * and initialises it with that position's event.
     */
    private class TimeclockEventAdapter extends ArrayAdapter<TimeClockEvent> {

        TimeclockEventAdapter(Context context, int textViewResourceId, List<TimeClockEvent> items) {

            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TimeClockEventRow view = new TimeClockEventRow(getContext());
            view.init(getItem(position));

            return view;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer Yes or No, and the answer is stored
     * in GUIManager. Either answer copies the live-editing preference and opens the editor; a No
     * stores false, so the warning appears again the next time an event is opened.
     */
    private void showEditorWarning(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.edit_mode);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                GUIManager.getInstance().setEditorWarningAccepted(true, getActivity());

                boolean newLiveEditingEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.dradalor.lutronhome.live_editing_enabled", false);
                BuilderManager.getInstance().setLiveEditingEnabled(newLiveEditingEnabled);

                openTimeclockEventEditor();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                GUIManager.getInstance().setEditorWarningAccepted(false, getActivity());

                boolean newLiveEditingEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.dradalor.lutronhome.live_editing_enabled", false);

                BuilderManager.getInstance().setLiveEditingEnabled(newLiveEditingEnabled);
                openTimeclockEventEditor();
            }
        });

        builder.setMessage(R.string.edit_mode_warning_message);

        builder.create().show();
    }

    /**
     * Sets up builder manager with information regarding what we are about to do.
     */
    private void configureBuilderManager(TimeClockEvent timeclockEventToEdit){

        if (timeclockEventToEdit != null) {
            BuilderManager.getInstance().setCurrentObject(timeclockEventToEdit.getParentTimeClock());
            BuilderManager.getInstance().setCurrentTimeClockEvent(timeclockEventToEdit);
        } else {
            // Should not happen, logged just in case.
            AppLog.e(TAG, "Unable to configure builder manager correctly for timeclocks, something is fubared!");
        }
    }

    /**
     * Begins the editor activity.
     * BuilderManager must be setup for this to succeed.
     */
    private void openTimeclockEventEditor(){

        Intent intent = new Intent(getActivity(), TimeClockActivity.class);
        startActivity(intent);
    }
}
