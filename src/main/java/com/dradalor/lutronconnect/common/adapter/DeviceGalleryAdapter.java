/*
 * Shows a grid of device tiles, each a DeviceUIControl bound to a DeviceTabViewModel, and keeps
 * zone tiles in step with live status events. The constructor registers the adapter on the event
 * bus. Binding a zone tile records its view model under the zone UUID and sends a status query the
 * first time that UUID is seen. A ZoneLevelUpdate looks the UUID up in that map and redraws only
 * the matching row, while a ZONE_STATUS_COMPLETED notification redraws every row. Detaching from
 * the RecyclerView, or calling cleanup directly, unregisters from the bus and empties the map.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.UINotificationEnum;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.common.favorite.ZoneLevelUpdate;
import com.dradalor.lutronconnect.manager.status.StatusManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.widget.DeviceUIControl;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceGalleryAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, DeviceTabViewModel> {
    private static final String TAG = DeviceGalleryAdapter.class.getSimpleName();
    /**
     * Maps a zone UUID to the view model bound for it; binding fills it and the event handlers
     * read it to find the row to refresh. An entry stays until cleanup, so rebinding the same zone
     * sends no second query.
     */
    private final Map<String, DeviceTabViewModel> mZoneUpdateReceivers = new HashMap<>();

    public DeviceGalleryAdapter(List<DeviceTabViewModel> data) {
        super(data);
        // Registration happens at construction, so the instance receives events from creation
        // until cleanup runs.
        registerEventBus();
    }

    @Override
    public void setData(List<DeviceTabViewModel> data) {
        super.setData(data);
        // Replacing the list always forces a full redraw, so callers need no separate notify call.
        notifyDataSetChanged();
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(new DeviceUIControl(parent.getContext()));
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, final DeviceTabViewModel deviceViewModel, int position) {
        final DeviceUIControl deviceUIControl = (DeviceUIControl) holder.itemView;
        // Views are recycled, so the tag is overwritten on each bind with the view model now
        // shown.
        deviceUIControl.setTag(deviceViewModel);

        try {
            if (deviceViewModel.isZone()) {
                Zone zone = (Zone) deviceViewModel.getDomainObject();
                // Active state is read from StatusManager at bind time, so a rebind from
                // notifyItemChanged shows the latest status.
                boolean isActive = StatusManager.getInstance().isZoneActive(zone);
                deviceUIControl.setDeviceViewModel(deviceViewModel, isActive);
                // The key is the view model's UUID, the same value later ZoneLevelUpdate events
                // carry.
                addZoneUpdateReceiver(deviceViewModel.getUUID(), deviceUIControl);
            } else {
                deviceUIControl.setDeviceViewModel(deviceViewModel, false);
            }
        } catch (IllegalArgumentException e) {
            // A tile whose view model is rejected with IllegalArgumentException is hidden and the
            // error is logged, so the rest of the grid still binds.
            deviceUIControl.setVisibility(View.GONE);
            AppLog.e(e);
        }
    }

    private void addZoneUpdateReceiver(final String key, final DeviceUIControl deviceUIControl) {
        if (!mZoneUpdateReceivers.containsKey(key)) {
            // The view model is read back from the control, which setDeviceViewModel has just
            // filled during this bind.
            mZoneUpdateReceivers.put(key, deviceUIControl.getDeviceTabViewModel());
            deviceUIControl.sendQueryCommand();
            AppLog.d(TAG + " ZoneUpdateReceiver Added; Query sent");
        }
    }

    private void setStatusOfZone(final String uuid) {
        try {
            DeviceTabViewModel viewModel = mZoneUpdateReceivers.get(uuid);
            if (viewModel != null) {
                // The position is found by searching the current data for the stored view model,
                // so the refresh targets where the row is now, not where it was first bound.
                notifyItemChanged(getData().indexOf(viewModel));
            }
        } catch (NullPointerException e) {
            // A null along the lookup is logged instead of crashing the event handler.
            AppLog.e(e);
        }
    }

    private void registerEventBus() {
        GeneralHelper.registerEventBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ZoneLevelUpdate zoneUpdate) {
        AppLog.i(TAG, "Received Zone level update, refreshing this device's view, " +
                "UUID=" + zoneUpdate.getUUID());
        // Runs on the main thread per the subscription mode, so touching the adapter here needs no
        // hand-off.
        setStatusOfZone(zoneUpdate.getUUID());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UINotificationEnum notificationEnum) {
        // Every other notification value is ignored.
        if (notificationEnum == UINotificationEnum.ZONE_STATUS_COMPLETED) {
            AppLog.i("StatusDebug." + TAG,
                    "Received Zone status completed, refreshing the device views for correct updates.");
            notifyDataSetChanged();
        }
    }

    private void unRegisterEventBus() {
        GeneralHelper.unregisterEventBus(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        cleanup();
    }

    /**
     * Gallery View Cleanup: unregister from the event bus, remove zoneUpdateReceivers
     */
    public void cleanup() {
        unRegisterEventBus();

        AppLog.d(TAG + " All ZoneUpdateReceivers removed.");
        // After clearing, a later bind of each zone would add it again and send a fresh query.
        mZoneUpdateReceivers.clear();
    }
}
