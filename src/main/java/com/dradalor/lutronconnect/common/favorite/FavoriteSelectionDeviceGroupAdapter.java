/*
 * Shows one row per device group, made of the group's name and a nested list of its devices. Each
 * nested adapter receives the parent's expanded-view watcher, so only one icon grid across all
 * groups stays expanded.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronconnect.model.DeviceGroup;

import java.util.List;

/**
 * This class populates the List of device groups, each with the btns of its devices.
 */
public class FavoriteSelectionDeviceGroupAdapter extends FavoriteSelectionGroupBaseAdapter {

    private final List<DeviceGroup> mDeviceGroups;

    public FavoriteSelectionDeviceGroupAdapter(final Context context, final List<DeviceGroup> deviceGroups,
                                               final FavoriteIconSelectListener favoriteIconSelectListener) {

        super(context, favoriteIconSelectListener);
        mDeviceGroups = deviceGroups;
    }

    @Override
    protected int getItemCount() {
        // The row count comes straight from the group list given at construction, which must not
        // be null.
        return mDeviceGroups.size();
    }

    @Override
    protected void onBind(final View rootView, final FavoriteSelectionViewHolder holder, final int position) {

        // Visibility is restored on every bind because the row view may be reused.
        rootView.setVisibility(View.VISIBLE);
        DeviceGroup deviceGroup = mDeviceGroups.get(position);

        final String displayName = deviceGroup.getName();

        // A new devices adapter is built on every bind from the group's current device list.
        FavoriteSelectionDevicesAdapter listAdapter = new FavoriteSelectionDevicesAdapter(mContext, deviceGroup.getDevices(),
                mFavoriteIconSelectListener);

        // The watcher is set before the adapter is attached, so the nested rows pass it on to
        // their button adapters instead of null.
        listAdapter.setGridExpandWatcher(mExpandedViewWatcher);
        holder.lvGroups.setAdapter(listAdapter);

        holder.tvGroupName.setText(displayName);
    }
}
