/*
 * Shows one row per device. Each row holds a nested unscrollable list whose
 * FavoriteSelectionButtonAdapter lists the device's valid component buttons against the current
 * favorites from FavoriteSelectionManager. The watcher set through setGridExpandWatcher is passed
 * down to every button adapter. It is null until that setter runs. The row layout is the same as
 * the group rows, with the name header hidden.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.listener.FavoriteIconExpandedViewWatcher;
import com.dradalor.lutronconnect.model.ButtonsList;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.widget.UnScrollableListView;

import java.util.List;

/**
 * This class populates the List of btns within Panel of devices.
 * <p>
 * Each device gets its own list of valid component buttons.
 */
public class FavoriteSelectionDevicesAdapter extends BaseAdapter {

    private final List<Device> mDevices;
    private final LayoutInflater mInflater;
    private final FavoriteIconSelectListener mFavoriteIconSelectListener;
    /**
     * Not final: it stays null until setGridExpandWatcher is called, and whatever value it holds
     * is handed to each button adapter in getView.
     */
    private FavoriteIconExpandedViewWatcher mExpandedViewWatcher;
    private final Context mContext;

    FavoriteSelectionDevicesAdapter(final Context context, final List<Device> devices,
                                    final FavoriteIconSelectListener favoriteIconSelectListener) {

        this.mContext = context;
        this.mDevices = devices;
        this.mFavoriteIconSelectListener = favoriteIconSelectListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void setGridExpandWatcher(final FavoriteIconExpandedViewWatcher expandedViewWatcher) {
        mExpandedViewWatcher = expandedViewWatcher;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter provides no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, final ViewGroup parent) {

        final FavoriteDeviceSelectionViewHolder holder;

        //Sets the ViewHolder for the corresponding resource layout
        if (contentView == null) {
            // This reuses the group-row layout; the name view is hidden because device rows have
            // no heading.
            contentView = mInflater.inflate(R.layout.layout_scene_selection_list_item, parent, false);

            holder = new FavoriteDeviceSelectionViewHolder();
            holder.lvDeviceList = contentView.findViewById(R.id.lv_scene_selection_device_group);
            holder.tvGroupName = contentView.findViewById(R.id.tv_scene_selection_name);
            // The name is hidden only when the view is created; a reused view keeps GONE because
            // nothing here shows it again.
            holder.tvGroupName.setVisibility(View.GONE);
            contentView.setTag(holder);
        } else {
            holder = (FavoriteDeviceSelectionViewHolder) contentView.getTag();
        }

        Device device = mDevices.get(position);
        // The device's valid component buttons become the items of the nested button adapter.
        ButtonsList validButtons = device.getValidComponentButtons();

        // The margin is applied on every bind because a reused view can move to a different
        // position.
        setTopMargin(contentView, position);

        // A new button adapter is made on each getView, with the favorites map fetched from the
        // manager at that moment.
        FavoriteSelectionButtonAdapter favoriteSelectionButtonAdapter = new FavoriteSelectionButtonAdapter(mContext,
                validButtons, FavoriteSelectionManager.getInstance().getFavorites(), mFavoriteIconSelectListener,
                mExpandedViewWatcher);

        holder.lvDeviceList.setAdapter(favoriteSelectionButtonAdapter);

        return contentView;
    }

    private void setTopMargin(final View view, final int position) {
        LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The first row gets no top margin and every later row gets the large dimension; for
        // example, position 0 gives 0 and position 2 gives the R.dimen.large offset. The cast
        // above requires the inflated view's layout params to be LinearLayout.LayoutParams.
        int topMargin = position > 0 ? mContext.getResources().getDimensionPixelOffset(R.dimen.large) : 0;
        viewParams.setMargins(0, topMargin, 0, 0);
    }

    /**
     * Cached views of one device row, stored in the row's tag.
     */
    private static class FavoriteDeviceSelectionViewHolder {
        private UnScrollableListView lvDeviceList;
        private TextView tvGroupName;
    }
}
