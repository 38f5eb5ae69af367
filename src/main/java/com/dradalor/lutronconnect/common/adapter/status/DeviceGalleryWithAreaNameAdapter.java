/*
 * Extends the device gallery binding so that each DeviceUIControl also shows the area name and the
 * device name. The duration of each bind is logged in milliseconds.
 */
package com.dradalor.lutronconnect.common.adapter.status;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.adapter.DeviceGalleryAdapter;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.widget.DeviceUIControl;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

/**
 * This is a specialized device gallery adapter that shows each device together with its area name
 */
public class DeviceGalleryWithAreaNameAdapter extends DeviceGalleryAdapter {

    public DeviceGalleryWithAreaNameAdapter(List<DeviceTabViewModel> deviceList) {
        super(deviceList);
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, DeviceTabViewModel device, int position) {
        long startTime = System.currentTimeMillis();

        // The base binding runs first, so the area name and name set below are the last values
        // applied to the view.
        super.onBindViewHolderOverload(holder, device, position);

        DeviceUIControl view = (DeviceUIControl) holder.itemView;
        view.setAndShowAreaName(device.getAreaName());
        view.setName(device.getName());

        // Elapsed wall-clock time in milliseconds since the start of this bind, written to the
        // debug log.
        AppLog.d("DeviceGalleryWithAreaNameAdapter", "onBindViewHolderOverload took " + (System.currentTimeMillis() - startTime) + "mx");
    }
}
