/*
 * Turns an existing ListView into a three-level list of device groups, their devices, and each
 * device's buttons, with the given ButtonAdapter drawing the buttons. The adapter is installed in
 * the constructor, so the ListView is filled as soon as the object exists.
 */
package com.dradalor.lutronconnect.widget.buttonlistview;

import android.content.Context;
import android.widget.ListView;

import com.dradalor.lutronconnect.model.DeviceGroup;

import java.util.List;

public class ButtonListView {

    private final Context mContext;

    private final ButtonAdapter mButtonAdapter;

    private final List<DeviceGroup> mDeviceGroups;

    private final ListView mButtonLv;

    public ButtonListView(final ListView initializedLv,
                          final Context context,
                          final List<DeviceGroup> deviceGroups,
                          final ButtonAdapter adapter) {
        this.mContext = context;
        this.mButtonAdapter = adapter;
        this.mDeviceGroups = deviceGroups;
        this.mButtonLv = initializedLv;

        setAdapter();
    }

    private void setAdapter() {
        final DeviceGroupAdapter deviceListAdapter = new DeviceGroupAdapter(mDeviceGroups, mButtonAdapter, mContext);
        mButtonLv.setAdapter(deviceListAdapter);
    }
}
