/*
 * Lists the devices of one group, each as a row holding a non-scrolling list of that device's
 * valid component buttons. It reuses the group row layout with the name hidden. Every row's inner
 * list is filled from the single ButtonAdapter it was given, through setItems followed by
 * setAdapter. Because UnScrollableListView builds its children during setAdapter, each row's
 * buttons come from the items set just before.
 */
package com.dradalor.lutronconnect.widget.buttonlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.model.ButtonsList;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.widget.UnScrollableListView;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Device> mDeviceList;

    private final LayoutInflater mInflater;

    private final ButtonAdapter mAdapter;

    public DeviceAdapter(Context context, List<Device> devices, ButtonAdapter adapter) {
        this.mDeviceList = devices;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAdapter = adapter;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getDeviceView(position, convertView, parent);
        return convertView;
    }

    private View getDeviceView(int position, View convertView, ViewGroup parent) {
        final DeviceViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_scene_selection_list_item, parent, false);

            viewHolder = new DeviceViewHolder();
            viewHolder.deviceList = (UnScrollableListView) convertView.findViewById(R.id.lv_scene_selection_device_group);
            viewHolder.groupName = (TextView) convertView.findViewById((R.id.tv_scene_selection_name));
            // The shared layout's name label is hidden for device rows.
            viewHolder.groupName.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        populateView(convertView, position, viewHolder);

        return convertView;
    }

    private void populateView(final View rootView, final int position, final DeviceViewHolder viewHolder) {
        // setItems must run before setAdapter: the inner list reads the adapter's count and views
        // at once, so this order decides which buttons the row shows.
        final ButtonsList buttonsList = mDeviceList.get(position).getValidComponentButtons();
        setTopMargin(rootView, position);
        mAdapter.setItems(buttonsList);
        viewHolder.deviceList.setAdapter(mAdapter);

    }

    private void setTopMargin(final View rootView, final int position) {
        // The cast relies on the row being inflated against a LinearLayout parent, such as the
        // UnScrollableListView that hosts device rows, which gives the row LinearLayout params.
        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rootView.getLayoutParams();

        // Only rows after the first get the large top spacing; for example, position 0 gets 0 and
        // position 1 gets the large dimension in pixels.
        final int marginTop = position > 0 ? mContext.getResources().getDimensionPixelOffset(R.dimen.large) : 0;

        param.setMargins(0, marginTop, 0, 0);
    }

    private static class DeviceViewHolder {
        private UnScrollableListView deviceList;
        private TextView groupName;
    }
}
