/*
 * Lists the schedules of the HVAC held as GUIManager's selected schedule. Tapping a row opens
 * TemperatureEventSettingsFragment for that schedule, passing only its schedule number. That
 * fragment then looks the schedule up in ScheduleEditManager's map. The header shows the selected
 * item's name and uses the Schedule mode.
 */
package com.dradalor.lutronconnect.fragments.temperature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.ScheduleDetailActivity;
import com.dradalor.lutronconnect.common.TemperatureUI;
import com.dradalor.lutronconnect.common.adapter.HvacSchedulesAdapter;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACSchedule;

/**
 * Lists the schedules of the selected HVAC.
 */
public class TemperatureScheduleFragment extends BaseDradalorFragment implements TemperatureUI {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_temperature_schedule_list, null);
        configureToolbar(view, true);

        // The selected item is cast to HVAC, so this screen expects an HVAC to be selected.
        HVAC mCurrentHVAC = (HVAC) GUIManager.getInstance().getSelectedSchedule();

        RecyclerView recyclerView = view.findViewById(R.id.list_hvac_schedules);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        HvacSchedulesAdapter hvacSchedulesAdapter =
            new HvacSchedulesAdapter(mCurrentHVAC.getScheduleList());
        hvacSchedulesAdapter.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position reported by the adapter indexes its own list.
                    HVACSchedule schedule =
                        hvacSchedulesAdapter.getItem(position);

                    FragmentTransaction ft;

                    TemperatureEventSettingsFragment temperatureEventSettingsFragment = new TemperatureEventSettingsFragment();
                    ft = getFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    // Only the number is passed; the settings fragment finds the schedule by this
                    // number in the shared edit map.
                    args.putInt(TemperatureEventSettingsFragment.SCHEDULE_NUMBER_BUNDLE_KEY, schedule.getScheduleNumber());
                    temperatureEventSettingsFragment.setArguments(args);
                    // Replaces whatever fragment is in the container and records the change on the
                    // back stack, so Back returns to this list.
                    ft.replace(R.id.container, temperatureEventSettingsFragment);
                    ft.addToBackStack(null);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }
            });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(hvacSchedulesAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is set here because it needs the hosting activity as ScheduleDetailActivity
        // and AppCompatActivity.
        setupHeader();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        ((ScheduleDetailActivity)getActivity()).setupToolbar(menu);
    }

    @Override
    public void setupHeader() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // No title is set when the activity has no support action bar, but the header mode is
        // still applied.
        if (actionBar != null) {
            actionBar.setTitle(GUIManager.getInstance().getSelectedSchedule().getName());
        }
        ((ScheduleDetailActivity)getActivity()).setupHeaderForMode(ScheduleDetailActivity.HvacUiMode.Schedule);
    }

    @Override
    public Object getContainer() {
        // The fragment is its own container for TemperatureUI callers.
        return this;
    }

    @Override
    public void updateScreen() {

    }
}
