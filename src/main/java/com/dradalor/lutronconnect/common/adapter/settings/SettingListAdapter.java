/*
 * Binds the settings menu rows to a RecyclerView, choosing a divider header layout or a
 * SettingItemView from each row's item type. Every item row is reset, given its icon, title and
 * menu enum as tag, then decorated by menu entry: alert counts, thermostat and update warnings,
 * and Ketra hub warnings. On large tablets one menu entry is tracked as selected and highlighted,
 * and the customize-app row selects and clicks itself while nothing is selected. The alert row's
 * position is remembered so updateAlerts can refresh only that row, and updateHomeName rewrites
 * the title header in place.
 */
package com.dradalor.lutronconnect.common.adapter.settings;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.manager.AlertsManager;
import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.lutronconnect.widget.SettingItemView;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;
import com.dradalor.uicomponents.views.CommonViewHolder;

import java.util.List;

public class SettingListAdapter extends BaseRecyclerViewAdapter<CommonViewHolder, SettingItemRowHolder> {

    /**
     * The factory always adds the home title header first, so that header sits at position 0.
     */
    private static final int HOME_NAME_POSITION = 0;
    private final List<SettingItemRowHolder> mList;
    /**
     * Set only when the ALERT row is bound, so it keeps its default of 0 until that row has been
     * shown.
     */
    private int mAlertPosition;
    /**
     * Null until setSelectedItem is called; compared with each row's menu enum when binding on
     * large tablets.
     */
    private SettingsMenuEnum mSelectedItem;

    public SettingListAdapter(List<SettingItemRowHolder> list) {
        super(list);
        // Kept as a direct reference so getItemViewType and isLastItemInGroup can read item types
        // and the list size by position.
        this.mList = list;
        this.mSelectedItem = null;
    }

    @Override
    public CommonViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType, which is the holder's item type, HEADER (0) or ITEM
        // (1).
        if (viewType == SettingItemRowHolder.HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_divider_header, parent, false);

            return new CommonViewHolder(view);
        } else {
            SettingItemView viewItem = new SettingItemView(parent.getContext());
            return new CommonViewHolder(viewItem);
        }
    }

    @Override
    public void onBindViewHolderOverload(CommonViewHolder holder, SettingItemRowHolder listItem, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == SettingItemRowHolder.HEADER) {
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.tv_item_header)).setText(listItem.getHeaderText());
            // Clears any click listener on the header view, so tapping a divider does nothing.
            view.setOnClickListener(null);
        } else {
            configureSettingItemView((SettingItemView) holder.itemView, listItem, position);
        }
    }

    /**
     * Views are recycled, so content shown for an earlier row is hidden first and only this row's
     * details are applied afterwards.
     */
    private void configureSettingItemView(SettingItemView settingItemView, SettingItemRowHolder listItem, int position) {
        // hide all content first
        settingItemView.hideAllContentViews();

        // setting image id based on the setting menu enum
        settingItemView.setImageResource(listItem.getDrawableId());

        settingItemView.setTitle(listItem.getTitleId());
        settingItemView.setTag(listItem.getSettingMenuEnum());

        // The short divider is hidden when the row ends its group, meaning it is the last row or
        // the next row is a header.
        settingItemView.hideShortDivider(isLastItemInGroup(position));

        if (ConnectApplication.isLargeTablet()) {
            // Each bind sets the selected state from scratch, so a recycled view never keeps an
            // old highlight.
            settingItemView.setSelected(listItem.getSettingMenuEnum() == mSelectedItem);
        }

        switch (listItem.getSettingMenuEnum()) {
            case CUSTOMIZE_APP:
                configureCustomizeApp(settingItemView);
                break;
            case ALERT:
                setAlertSubtext(settingItemView);
                // Remembered so updateAlerts can refresh this row without rebinding the whole
                // list.
                mAlertPosition = position;
                break;
            case FAVORITE:
                settingItemView.setSubtitle(R.string.settings_favorites_subtitle);
                break;
            case AUDIO:
                settingItemView.setSubtitle(R.string.sonos_title);
                break;
            case ADD_THERMOSTAT:
                settingItemView.setSubtitle(R.string.settings_supported_thermostats);

                // When stored credentials for the Nest service are non-empty, the thermostat row
                // also shows an alert icon.
                if (!GeneralHelper.isMapNullOrEmpty(CloudHVACUser.getInstance().getThermostatCredentialsForService(settingItemView.getContext(), NetThermostatManager.NetThermostatServiceType.Nest.name()))) {
                    settingItemView.setInfoDrawable(R.drawable.ic_alert);
                }
                break;
            case BRIDGE_UPDATE:
                configureBridgeUpdateSettingItem(settingItemView);
                break;
            case KETRA_HUB_CONNECTION:
                configureKetraHubConnectionSettingItem(settingItemView);
                break;
            default:
                break;
        }
    }

    private void configureBridgeUpdateSettingItem(SettingItemView settingItemView) {
        settingItemView.setInfoDrawable(R.drawable.ic_alert);
    }

    private void configureKetraHubConnectionSettingItem(SettingItemView settingItemView) {
        settingItemView.setInfoDrawable(R.drawable.ic_alert);
    }

    /**
     * Example with the factory's tablet list: FAVORITE is followed directly by the "Works with"
     * header, so FAVORITE is last in its group and returns true; on a handset GEOFENCING follows
     * it instead, so it returns false.
     */
    private boolean isLastItemInGroup(int position) {
        boolean isLastItemInGroup;

        if (position == mList.size() - 1) {
            isLastItemInGroup = true;
        } else {
            int nextItemViewType = getItemViewType(position + 1);
            isLastItemInGroup = nextItemViewType == SettingItemRowHolder.HEADER;
        }

        return isLastItemInGroup;
    }

    /**
     * Manually selects and clicks the customize app menu item on large tablets when nothing is selected yet
     */
    private void configureCustomizeApp(SettingItemView view) {
        // performClick runs the row's click listener as if it were tapped; this repeats on every
        // bind of this row while mSelectedItem is still null.
        if (ConnectApplication.isLargeTablet() && mSelectedItem == null) {
            view.setSelected(true);
            view.performClick();
        }
    }

    /**
     * Set alert menu item's subtext
     *
     * @param activity settings item view in the area (subtext)
     */
    private void setAlertSubtext(SettingItemView activity) {
        int totalNumberOfAlerts = AlertsManager.getInstance().totalNumberOfAlerts();
        int totalNumberOfNewAlerts = AlertsManager.getInstance().totalNumberOfNewAlerts();

        // With no alerts at all the subtitle is the plain "none" text and no colour span is added.
        if (totalNumberOfAlerts == 0) {
            activity.setInfoText(activity.getContext().getResources().getString(R.string.none));
        } else {
            String alertSubtext = Integer.toString(totalNumberOfAlerts);
            // The red span starts after the count digits. Example: 5 alerts with 2 new gives "5"
            // (marker 1) plus a space and the new-alert text, so indexes 1 to the end turn red;
            // with no new alerts the span runs from 1 to 1 and colours nothing.
            int newAlertColorMarker = alertSubtext.length();

            if (totalNumberOfNewAlerts > 0) {
                alertSubtext += " " + String.format(activity.getContext().getString(R.string.new_alert), totalNumberOfNewAlerts);
            }

            SpannableString spannableString = new SpannableString(alertSubtext);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), newAlertColorMarker, alertSubtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            activity.setSpannableInfoText(spannableString);
        }
    }

    public void updateAlerts() {
        // Depends on mAlertPosition from the last bind of the ALERT row; with no such bind it
        // refreshes row 0.
        notifyItemChanged(mAlertPosition);
    }

    public void updateHomeName(String homeName) {
        // The holder at position 0 is changed in place, and only that row is then refreshed.
        SettingItemRowHolder headerItem = getItem(HOME_NAME_POSITION);
        headerItem.setHeaderText(homeName);

        notifyItemChanged(HOME_NAME_POSITION);
    }

    public void setSelectedItem(SettingsMenuEnum selectedItem) {
        // The first selection is only stored, with no refresh; each later change rebinds every row
        // so the old highlight clears and the new one shows.
        if (mSelectedItem != null) {
            this.mSelectedItem = selectedItem;
            notifyDataSetChanged();
        } else {
            this.mSelectedItem = selectedItem;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the holder's HEADER or ITEM type, which getViewHolder and isLastItemInGroup both
        // rely on.
        return this.mList.get(position).getItemType();
    }
}
