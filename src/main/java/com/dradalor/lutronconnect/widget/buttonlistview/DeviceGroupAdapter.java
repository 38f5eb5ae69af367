/*
 * Adapter for the outer list of device groups, where each row shows the group name above a
 * non-scrolling list of that group's devices. Binding a row creates a fresh DeviceAdapter for the
 * group's devices. That adapter in turn fills each device's buttons from the shared ButtonAdapter,
 * so binding a group row rebuilds its whole device and button subtree.
 */
package com.dradalor.lutronconnect.widget.buttonlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.widget.UnScrollableListView;

import java.util.List;

public class DeviceGroupAdapter extends BaseAdapter {

    private final List<DeviceGroup> mDeviceGroupList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final ButtonAdapter mButtonAdapter;

    /**
     * Protected, so only code in this package or subclasses can construct it; ButtonListView does
     * so.
     */
    protected DeviceGroupAdapter(final List<DeviceGroup> deviceGroups,
                                 final ButtonAdapter buttonAdapter,
                                 final Context context) {
        this.mDeviceGroupList = deviceGroups;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        mButtonAdapter =  buttonAdapter;
    }

    @Override
    public int getCount() {
        return mDeviceGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDeviceGroupView(position, convertView, parent);
    }

    private View getDeviceGroupView(int position, View convertView, ViewGroup parent) {
        final DeviceGroupViewHolder viewHolder;

        // Only fresh rows look up the inner list and the name label; recycled rows take them from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_scene_selection_list_item, parent, false);

            viewHolder = new DeviceGroupViewHolder();
            viewHolder.deviceGroups = (UnScrollableListView) convertView.findViewById(R.id.lv_scene_selection_device_group);
            viewHolder.deviceGroupName = (TextView) convertView.findViewById((R.id.tv_scene_selection_name));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceGroupViewHolder) convertView.getTag();
        }

        onBind(convertView, viewHolder, position);

        return convertView;
    }

    private void onBind(final View rootView, final DeviceGroupViewHolder viewHolder, final int position) {
        // Makes the row visible on each bind, whatever visibility it had when it was recycled.
        rootView.setVisibility(View.VISIBLE);
        final DeviceGroup deviceGroup = mDeviceGroupList.get(position);
        final String deviceGroupName = deviceGroup.getName();
        viewHolder.deviceGroupName.setText(deviceGroupName);

        // A new DeviceAdapter is created on each bind, so the inner list is rebuilt every time the
        // row is shown. The inner list keeps its cached child views and passes them back as
        // convertView.
        final DeviceAdapter deviceListAdapter = new DeviceAdapter(mContext, deviceGroup.getDevices(), mButtonAdapter);
        viewHolder.deviceGroups.setAdapter(deviceListAdapter);
    }

    private static class DeviceGroupViewHolder {
        TextView deviceGroupName;
        UnScrollableListView deviceGroups;
    }
}
