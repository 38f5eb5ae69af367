/*
 * Lists HVAC schedules one per row, with each row a simple text view that shows the schedule's
 * localized name.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ScheduleHelper;
import com.dradalor.lutronconnect.model.HVACSchedule;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

/**
 * Displays the {@link HVACSchedule}s in a RecyclerView.
 */
public class HvacSchedulesAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, HVACSchedule> {

    /**
     * Constructor.
     *
     * @param dataList the {@link HVACSchedule}s to display.
     */
    public HvacSchedulesAdapter(List<HVACSchedule> dataList) {
        super(dataList);
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Each row is the inflated simple text layout. Binding casts the row's root view to
        // TextView, so that layout's root must be a TextView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_simple_text_view, parent, false);
        return new CommonViewHolder(itemView);
    }

    /**
     * The name is localized with the row view's own context, so the adapter keeps no context of
     * its own.
     */
    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, HVACSchedule schedule, int position) {
        ((TextView) holder.itemView).setText(ScheduleHelper.getLocalizedScheduleName(
                holder.itemView.getContext(), schedule.getName()));
    }
}
