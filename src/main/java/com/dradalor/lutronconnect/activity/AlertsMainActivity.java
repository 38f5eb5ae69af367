/*
 * Shows alert categories grouped under one header per processor system; only the default system is
 * added. setupListView builds an AlertsAdapter that flattens each section into a header row
 * followed by the rows of an IndividualAlertsAdapter. It registers that adapter on the event bus
 * so alert events refresh every section, and onDestroy unregisters it. Tapping a category row
 * opens AlertsDetailActivity with the system ID and the category type.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.events.AlertCollectionChangedEvent;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlert;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;
import com.dradalor.lutronconnect.notifications.IAlertHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlertsMainActivity extends BaseMenuActivity {

    private AlertsAdapter mAlertsAdapter;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        // BaseActivity.onCreate calls this only when no model rebuild was triggered, so the list
        // is built against loaded models.
        super.onCreateOverridden(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.settings_alerts);
        }
        setContentView(R.layout.layout_alerts_main);

        // Must follow setContentView, because setupListView looks up the ListView by ID.
        setupListView();

    }

    private void setupListView() {
        mAlertsAdapter = new AlertsAdapter(this);
        // Registered for the whole activity lifetime, not only while resumed; onDestroy undoes it.
        GeneralHelper.registerEventBus(mAlertsAdapter);

        ArrayList<ProcessorSystem> systems = new ArrayList<>(1);
        // If the default system is not loaded, the exception is only logged and the adapter gets
        // no sections, so the list is empty.
        try {
            ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
            systems.add(system);
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
        }

        for (ProcessorSystem system : systems) {
            mAlertsAdapter.addSection(system.getDisplayName(this),
                    new IndividualAlertsAdapter(system));
            system.getAlerts();
        }

        ListView alertsListView = (ListView) findViewById(R.id.alerts_listView);
        alertsListView.setAdapter(mAlertsAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlertsAdapter != null) {
            GeneralHelper.unregisterEventBus(mAlertsAdapter);
        }
    }

    public class AlertsAdapter extends BaseAdapter {

        static final int TYPE_SECTION_HEADER = 0;

        /**
         * The LinkedHashMap keeps sections in insertion order, matching the order of headers,
         * which getView indexes by section count. A duplicate section name replaces the map entry
         * but still adds a second header.
         */
        final Map<String, BaseAdapter> sections = new LinkedHashMap<>();
        public final ArrayAdapter<String> headers;

        AlertsAdapter(Context context) {
            headers = new ArrayAdapter<>(context, R.layout.layout_section_header_view);
        }

        void addSection(String section, BaseAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        @Override
        public int getCount() {
            // Each section takes its row count plus one header row; sections of 3 and 2 rows give
            // 4 + 3 = 7.
            int total = 0;
            for (Adapter adapter : sections.values()) {
                total += adapter.getCount() + 1;
            }
            return total;
        }

        @Override
        public Object getItem(int position) {
            // Subtracts each section's size until the position falls inside one. For example,
            // position 5 with sizes 4 and 3 skips the first section (5 - 4 = 1) and returns item 0
            // of the second. Offset 0 in a section yields its header name, and a position past the
            // end yields null.
            for (String section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0) {
                    return section;
                }
                if (position < size) {
                    return adapter.getItem(position - 1);
                }
                position -= size;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionPosition = 0;
            for (String section : sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0) {
                    // Header views are built with a null convertView rather than the recycled
                    // view, which may come from another section's row.
                    return headers.getView(sectionPosition, null, parent);
                }
                if (position < size) {
                    return adapter.getView(position - 1, convertView, parent);
                }
                position -= size;
                sectionPosition++;
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is for headers. Each section's types are shifted by 1 plus the type counts of
            // all earlier sections, so sections never share a type number. If the first section
            // has one type, the second section's type 0 becomes 2.
            int typeOffset = TYPE_SECTION_HEADER + 1;
            for (String section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0) {
                    return TYPE_SECTION_HEADER;
                }
                if (position < size) {
                    return typeOffset + adapter.getItemViewType(position - 1);
                }
                position -= size;
                typeOffset += adapter.getViewTypeCount();
            }
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are not clickable; every other row is.
            return getItemViewType(position) != TYPE_SECTION_HEADER;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAlertCollectionChanged(AlertCollectionChangedEvent event) {
            notifyDataSetChanged();
        }

        /**
         * Runs whenever a list of DeviceStatusAlert is posted; the list itself is not read.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ArrayList<DeviceStatusAlert> battery) {
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Passes the refresh on to each section adapter so observers of those adapters see it
            // too.
            for (BaseAdapter adapter : sections.values()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class IndividualAlertsAdapter extends BaseAdapter {

        private final IAlertHelper mHelper;
        private final ProcessorSystem mSystem;

        IndividualAlertsAdapter(ProcessorSystem system) {
            // Uses the first helper in the system's alert list, or a new DeviceStatusAlertHelper
            // when the list is empty, so the section always has categories to report.
            if (!system.getAlerts().isEmpty()) {
                mHelper = system.getAlerts().get(0);
            } else {
                mHelper = new DeviceStatusAlertHelper();
            }
            mSystem = system;
        }

        @Override
        public int getCount() {
            // Covers a null first entry in the alert list by reporting an empty section.
            if (mHelper == null) {
                return 0;
            }
            return mHelper.getNumberOfCategories();
        }

        @Override
        public Object getItem(int position) {
            return mHelper.getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new view on every call and ignores convertView; each view gets its own
            // listener bound to this position.
            View view = mHelper.getViewForItem(position, getBaseContext());
            view.setOnClickListener(new IndividualAlertListener(position));
            return view;
        }

        private class IndividualAlertListener implements View.OnClickListener {

            private final int mPosition;

            IndividualAlertListener(final int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertsMainActivity.this, AlertsDetailActivity.class);
                // The detail screen receives the system ID and the type of the tapped category.
                intent.putExtra("alert_detail_system_key", mSystem.getID());
                intent.putExtra("battery_device_status_key", mHelper.getCategoryType(mPosition));
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
