/*
 * Shows the events of one HVAC schedule and the days it runs on, and lets the user change those
 * days. The schedule number comes from the fragment arguments. init fills ScheduleEditManager's
 * shared schedule map from the selected HVAC when the map is null, then reads the schedule from
 * it, so every edit here changes objects held in that map. Day edits are made on a copy inside a
 * popup; when the popup's listener runs, the days are copied back and removed from every other
 * schedule in the map. The header's menu item saves the session, and the listener passed to that
 * save rebuilds the map and re-reads the schedule.
 */
package com.dradalor.lutronconnect.fragments.temperature;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.ScheduleDetailActivity;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.HvacScheduleUi;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.common.adapter.HvacEventsAdapter;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ScheduleEditManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACSchedule;

public class TemperatureEventSettingsFragment extends BaseDradalorFragment implements HvacScheduleUi {

    /**
     * Set by init from the shared map; the schedule title and the action bar title are read from
     * it.
     */
    private HVACSchedule mCurrentSchedule;
    /**
     * Argument key that TemperatureScheduleFragment fills with the tapped schedule's number.
     */
    public static final String SCHEDULE_NUMBER_BUNDLE_KEY = "schedule_number";
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int mCurrentScheduleNum;
    /**
     * Schedule number to the TextView that shows that schedule's days; onCreateView registers only
     * this fragment's own schedule, so other numbers map to null.
     */
    private final DradalorSparseArray<TextView> mScheduleUpdateMap = new DradalorSparseArray<>();

    private final View.OnClickListener mOnEditDaysClickListener = view -> {

            // Fetched from the map on each click, so a map rebuilt by the save listener is read
            // afresh.
            HVACSchedule schedule = ScheduleEditManager.getInstance().getScheduleMap().get(mCurrentScheduleNum);
            // The popup edits this copy, so the stored schedule changes only inside the listener
            // below.
            final HVACSchedule scheduleCopy = new HVACSchedule(schedule);

            GUIHelper.makeDayRepeatPopup(getActivity(), scheduleCopy, (dialog, which) -> {

                // Example: schedule 1 now picks Mon and Tue while schedule 2 holds Tue and Wed;
                // the loop below takes Tue out of schedule 2, which keeps Wed.
                schedule.setDays(scheduleCopy.getScheduledDays());
                TextView scheduleName = mScheduleUpdateMap.get(schedule.getScheduleNumber());
                scheduleName.setText(
                        GUIHelper.daysListString(getContext(), schedule.getScheduledDays(), false));

                // a day can belong to only one schedule, so drop the chosen days from the others
                for (HVACSchedule otherSchedule : ScheduleEditManager.getInstance().getScheduleMap().values()) {
                    // Compares by schedule number, so the schedule just edited is skipped.
                    if (otherSchedule.getScheduleNumber() != schedule.getScheduleNumber()) {
                        boolean changed = false;
                        boolean[] otherDays = otherSchedule.getSelectedDays();
                        boolean[] modifiedDays = schedule.getSelectedDays();
                        // Index i is read as DAYS_OF_THE_WEEK.values()[i], so both day arrays need
                        // at least seven entries.
                        for (int i = 0; i < 7; i++) {
                            if (otherDays[i] && modifiedDays[i]) {
                                otherSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[i]);
                                changed = true;
                            }
                        }
                        // Relabels each schedule that has a registered TextView, not just the one
                        // that lost days.
                        if (changed) updateScheduleDays();
                    }
                }
            });
    };

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Bundle args = getArguments();
        if (args != null) {
            mCurrentScheduleNum = args.getInt(SCHEDULE_NUMBER_BUNDLE_KEY);
        }
        // Inflated without a parent, so layout params from the container are not applied.
        final View view = inflater.inflate(R.layout.layout_hvac_schedule_event_list, null);
        configureToolbar(view, true);

        // Must run before the map lookups below, because it creates the map when none exists and
        // sets mCurrentSchedule.
        init();

        RecyclerView recyclerView = view.findViewById(R.id.list_hvac_schedule_events);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Same map entry as mCurrentSchedule, since nothing changes the map between init and this
        // lookup.
        HVACSchedule selectedSchedule = ScheduleEditManager.getInstance().getScheduleMap().get(mCurrentScheduleNum);

        HvacEventsAdapter adapter =
            new HvacEventsAdapter(getActivity(),
                selectedSchedule.getHVAC(),
                selectedSchedule.getEvents());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        final TextView scheduleTitle = view.findViewById(R.id.tv_schedule_name);
        scheduleTitle.setText(
            ScheduleHelper.getLocalizedScheduleName(getContext(), mCurrentSchedule.getName()));
        TextView scheduleDays = view.findViewById(R.id.tv_schedule_days);
        scheduleDays.setText(
            GUIHelper.daysListString(getContext(), selectedSchedule.getScheduledDays(), false));
        scheduleDays.setOnClickListener(mOnEditDaysClickListener);
        // Registers this schedule's days label so the click listener and updateScheduleDays can
        // update it by number.
        mScheduleUpdateMap.put(selectedSchedule.getScheduleNumber(), scheduleDays);

        return view;
    }

    private void init() {
        // A map left over from an earlier screen is kept, so unsaved edits made elsewhere stay
        // visible here.
        if (ScheduleEditManager.getInstance().getScheduleMap() == null) {
            HVAC currentHvac = (HVAC)GUIManager.getInstance().getSelectedSchedule();
            ScheduleEditManager.getInstance().initializeScheduleMap(currentHvac.getSchedules());
        }

        mCurrentSchedule = ScheduleEditManager.getInstance().getScheduleMap().get(mCurrentScheduleNum);
    }

    /**
     * Rewrites every registered days label from the map; schedules with no label are skipped.
     */
    private void updateScheduleDays() {
        for (HVACSchedule schedule : ScheduleEditManager.getInstance().getScheduleMap().values()) {
            TextView scheduleTextView = mScheduleUpdateMap.get(schedule.getScheduleNumber());
            if (scheduleTextView != null) {
                scheduleTextView.setText(
                    GUIHelper.daysListString(getContext(), schedule.getScheduledDays(), false));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here and not in onCreateView, because setupHeader casts the hosting activity to
        // ScheduleDetailActivity.
        setupHeader();

    }

    @Override
    public void setupHeader() {
        ((ScheduleDetailActivity)getActivity()).setupHeaderForMode(ScheduleDetailActivity.HvacUiMode.EventSettings, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The save listener rebuilds the map from the selected HVAC and then calls init;
                // init alone would not rebuild it, because the map is not null.
                ScheduleEditManager.getInstance()
                    .saveSession(TemperatureEventSettingsFragment.this, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ScheduleEditManager.getInstance().initializeScheduleMap(
                                ((HVAC)GUIManager.getInstance().getSelectedSchedule()).getSchedules());
                            init();
                        }
                    });

                // Returning false leaves the click unconsumed, so other handlers for the item may
                // still run.
                return false;
            }
        });

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(ScheduleHelper.getLocalizedScheduleName(getContext(), mCurrentSchedule.getName()));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        ((ScheduleDetailActivity)getActivity()).setupToolbar(menu);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, so it is null whenever the fragment is detached.
        return getActivity();
    }

    @Override
    public void updatePostEdit() {
        // Called once an edit is finished; it goes back to the previous fragment on the back
        // stack.
        getFragmentManager().popBackStack();
    }
}
