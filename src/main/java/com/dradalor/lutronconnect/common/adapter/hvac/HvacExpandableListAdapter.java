/*
 * Lays out the HVAC screen as a list of groups: position 0 is one master control built over every
 * helper, and each later position shows one HVAC's temperature control with its detail controls as
 * the expandable child. Each HVAC gets its own HVACHelper at the same index in a parallel list,
 * and updateHvacData asks every helper to query its data.
 */
package com.dradalor.lutronconnect.common.adapter.hvac;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.widget.hvac.HvacDetailControlView;
import com.dradalor.lutronconnect.widget.hvac.HvacMasterControlView;
import com.dradalor.lutronconnect.widget.hvac.HvacTemperatureControlView;
import com.dradalor.uicomponents.views.ExpandableView;
import com.dradalor.uicomponents.views.adapter.BaseCustomExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HvacExpandableListAdapter extends BaseCustomExpandableListAdapter {
    private static final int MASTER_TEMP_CONTROL = 0;

    private final List<HVAC> mHVACList = new ArrayList<>();
    private final List<HVACHelper> mHvacHelperList = new ArrayList<>();

    public HvacExpandableListAdapter(final List<HVAC> hvacList) {
        setData(hvacList);
    }

    /**
     * Refills both lists in step so index i of each refers to the same HVAC; a null list leaves
     * them empty and getCount returns 1, the master row alone.
     */
    public void setData(final List<HVAC> hvacList) {
        mHVACList.clear();
        mHvacHelperList.clear();

        if (hvacList != null) {
            mHVACList.addAll(hvacList);
            for (final HVAC hvac : mHVACList) {
                mHvacHelperList.add(new HVACHelper());
            }
        }
    }

    @Override
    public boolean hasGroup(final int groupPosition) {
        //Always has group
        return true;
    }

    @Override
    public boolean hasChild(final int groupPosition) {
        //Child not allowed for groupPosition 0
        return groupPosition != 0;
    }

    /**
     * One group per HVAC plus the master row, so two HVACs give 3 groups at positions 0, 1 and 2.
     */
    @Override
    public int getCount() {
        return mHVACList.size() + 1;
    }

    /**
     * Every group reports collapsed here; expansion is toggled through the ExpandableView by the
     * button listener set in getGroupView.
     */
    @Override
    public boolean isExpanded(final int groupPosition) {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final ExpandableView parent) {
        // Group positions are offset by one for the master row, so group 1 maps to list index 0;
        // hasChild keeps position 0 out of here, where the index would be -1.
        final HvacDetailControlView hvacDetailControlView =
                new HvacDetailControlView(parent.getContext(), mHVACList.get(groupPosition - 1), mHvacHelperList.get(groupPosition - 1));
        hvacDetailControlView.buildView();
        return hvacDetailControlView;
    }

    @Override
    public View getGroupView(final int groupPosition, final ExpandableView parent, final boolean isExpandedStateUnused) {
        View convertView;
        if (groupPosition == MASTER_TEMP_CONTROL) {
            convertView = new HvacMasterControlView(parent.getContext(), mHvacHelperList);

        } else {
            // Each HVAC group view is built fresh on every call, with the indicator off since the
            // mode/fan/schedule button drives expansion.
            parent.setIndicatorEnabled(false);
            final HvacTemperatureControlView temperatureControlView =
                    new HvacTemperatureControlView(parent.getContext(), mHVACList.get(groupPosition - 1), mHvacHelperList.get(groupPosition - 1));

            // Disable group click
            parent.setOnGroupClickListener((expandableListView, view, clickedGroupPosition) -> false);

            // Toggle the child view from the group's mode/fan/schedule button
            temperatureControlView.setModeFanScheduleButtonListener(view -> {
                if (parent.isExpanded()) {
                    parent.collapseGroup();
                    temperatureControlView.setExpandCollapseButton(true);
                } else {
                    parent.expandGroup();
                    temperatureControlView.setExpandCollapseButton(false);
                }
            });
            // Set button to its default mode
            temperatureControlView.setExpandCollapseButton(true);
            convertView = temperatureControlView;
        }
        return convertView;
    }

    public void updateHvacData(final Context context) {
        for (final HVACHelper hvacHelper : mHvacHelperList) {
            hvacHelper.queryEverything(context);
        }
    }
}
