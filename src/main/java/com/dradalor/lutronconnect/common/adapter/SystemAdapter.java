/*
 * Shows each processor system as a row with a thumbnail, a name and, for systems still carrying
 * the default name, a formatted MAC address. Names come from a caller-supplied map keyed by system
 * ID, not from the system itself. The image path is resolved through GeneralHelper and loaded
 * asynchronously by Picasso into the row's thumbnail. Rows are recycled through a holder in the
 * view tag, so every field is reset on each bind.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Adapter to display processor system information in a list
 */
public class SystemAdapter extends ArrayAdapter<ProcessorSystem> {

    /**
     * Prefixed to the image-load log messages.
     */
    private static final String LOGGER_TAG = SystemAdapter.class.getName();
    /**
     * Keyed by ProcessorSystem ID; the displayed name is looked up here on each bind.
     */
    private final Map<Integer, String> mFormattedSystemNames;
    private final Context mContext;
    /**
     * Localized default name, read once; used for null items and to decide when the MAC address is
     * shown.
     */
    private final String mSystemDefaultName;

    public SystemAdapter(final Context context, final List<ProcessorSystem> data, final Map<Integer, String> systemFormattedNames) {
        super(context, 0, data);
        mContext = context;
        mFormattedSystemNames = systemFormattedNames;
        mSystemDefaultName = mContext.getString(R.string.default_system_name);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View currentView;
        SystemViewHolder viewHolder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.item_system_row, parent, false);
            viewHolder = new SystemViewHolder();
            viewHolder.mIvThumbnail = currentView.findViewById(R.id.iv_home_icon);
            viewHolder.mTvName = currentView.findViewById(R.id.tv_system_name);
            viewHolder.mTvMacAddress = currentView.findViewById(R.id.tv_system_mac_address);
            currentView.setTag(viewHolder);
        } else {
            currentView = convertView;
            viewHolder = (SystemViewHolder) currentView.getTag();
        }

        final ProcessorSystem processorSystem = getItem(position);
        // A null item falls back to an empty image path and the default name.
        final String systemImagePath = processorSystem != null ? processorSystem.getSystemImagePath() : "";
        final Uri imagePath = GeneralHelper.retrieveSystemPhotoPath(mContext, systemImagePath);
        viewHolder.mTvName.setText(processorSystem != null ? mFormattedSystemNames.get(processorSystem.getID()) : mSystemDefaultName);
        // The MAC is shown only when the system's display name equals the default, so several
        // unnamed systems can still be told apart; otherwise it is GONE, which also clears it on
        // recycled rows.
        if (processorSystem != null && mSystemDefaultName.equals(processorSystem.getDisplayName(mContext))) {
            viewHolder.mTvMacAddress.setVisibility(View.VISIBLE);
            final String formattedMACAddress = getFormattedMACAddress(mContext, processorSystem.getMacAddress());
            viewHolder.mTvMacAddress.setText(formattedMACAddress);
        } else {
            viewHolder.mTvMacAddress.setVisibility(View.GONE);
        }
        // fit() scales the image to the ImageView's size, and a failed load shows the launcher
        // icon; the callback only logs the outcome.
        Picasso.with(mContext)
                .load(imagePath)
                .fit()
                .error(R.mipmap.ic_launcher)
                .into(viewHolder.mIvThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        AppLog.d(LOGGER_TAG + " System Image Loaded Successfully");
                    }

                    @Override
                    public void onError() {
                        AppLog.d(LOGGER_TAG + " System Image Loaded Failed");
                    }
                });
        return currentView;
    }

    /**
     * View holder
     */
    private static class SystemViewHolder {
        ImageView mIvThumbnail;
        TextView mTvName;
        TextView mTvMacAddress;
    }

    /**
     * Checks isRadioRa2Demo first, then isHomeWorksDemo, each mapped to its own string resource;
     * any other system uses its display name.
     */
    private String getLocalizedSystemName(final Context context, final ProcessorSystem processorSystem) {
        String systemName;
        if (SystemManager.getInstance().isRadioRa2Demo(processorSystem)) {
            systemName = context.getString(R.string.RA2_demo);
        } else if (SystemManager.getInstance().isHomeWorksDemo(processorSystem)) {
            systemName = context.getString(R.string.HWQS_demo);
        } else {
            systemName = processorSystem.getDisplayName(mContext);
        }
        return systemName;
    }

    /**
     * Puts the helper-formatted MAC into the localized template as its only format argument.
     */
    private String getFormattedMACAddress(final Context context, final String macAddress) {
        return String.format(context.getString(R.string.multi_home_formatted_mac_address),
                GeneralHelper.getFormattedMACAddress(macAddress));
    }
}
