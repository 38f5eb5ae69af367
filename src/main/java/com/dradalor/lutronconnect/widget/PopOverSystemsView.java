/*
 * Shows a popover list of processor systems and reports the user's choice. initView inflates the
 * list, binds an adapter and routes each tap: the system SystemManager marks as default gives a
 * same-home callback, and any other system gives a home switch. updatePopoverData swaps the list,
 * and getSystemPopoverDimension sizes the popover from fixed density-independent values.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.SystemsListViewAdapter;
import com.dradalor.lutronconnect.listener.PopoverHomeSelectionListener;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

public class PopOverSystemsView extends LinearLayout {

    private SystemsListViewAdapter mSystemAdapter;
    /**
     * Kept in step with the adapter's data, so a tapped position maps to the same entry.
     */
    private List<ProcessorSystem> mSystems;
    /**
     * Sizes in density-independent units, converted to pixels by GeneralHelper when requested.
     */
    private static final int POPOVER_HEIGHT = 115;
    private static final int POPOVER_WIDTH = 250;

    public PopOverSystemsView(Context context) {
        super(context);
    }

    /**
     * Inflates into this view on every call, so it is meant to be called once.
     */
    public void initView(final List<ProcessorSystem> systems,
                         final PopoverHomeSelectionListener homeSelectionListener) {
        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.pop_over_systems, this, true);
        ListView systemListView = findViewById(R.id.list_View);
        mSystems = systems;
        mSystemAdapter = new SystemsListViewAdapter(context, systems);
        systemListView.setAdapter(mSystemAdapter);

        systemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the most recent list given to the adapter.
                ProcessorSystem processorSystem = mSystems.get(position);
                // Picking the current default home gives a same-home callback instead of a switch.
                if (SystemManager.getInstance().isDefaultSystem(processorSystem)) {
                    homeSelectionListener.onSameHomeSelection();
                } else {
                    homeSelectionListener.onHomeSwitch(processorSystem);
                }
            }
        });
    }

    /**
     * Returns the point as width by height: 250 by 115 units scaled for the screen.
     */
    public Point getSystemPopoverDimension() {
        int width = GeneralHelper.convertPixelDeviceDensity(getContext(), POPOVER_WIDTH);
        int height = GeneralHelper.convertPixelDeviceDensity(getContext(), POPOVER_HEIGHT);
        return new Point(width, height);
    }

    public void updatePopoverData(List<ProcessorSystem> processorSystems) {
        // Before initView there is no adapter, so the update is dropped and the list is not
        // stored.
        if (mSystemAdapter != null) {
            mSystems = processorSystems;
            mSystemAdapter.updateDataSet(processorSystems);
            mSystemAdapter.notifyDataSetChanged();
        }
    }

}
