/*
 * Base list adapter for choosing favorites among keypad buttons and zones. getView inflates a row
 * once, caches its child views in a holder kept as the view tag, and leaves binding to the
 * subclass's onBindView. A shared map from UUID to FavoriteObject decides whether an item is a
 * favorite; the inner click listeners change that map, the item's icon-grid expanded flag and the
 * favorite's show-on options, then notify FavoriteIconSelectListener. Clicks chain: the checkbox
 * clicks the arrow to open or close the icon grid, the selected icon forwards to the arrow, and a
 * show-on click leaving no option selected clicks the root checkbox.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.listener.FavoriteIconExpandedViewWatcher;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.FavoriteEligibleItem;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.widget.UnScrollableGridView;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Base adapter for favorite selection lists of keypad buttons and zones
 */
abstract class FavoriteSelectionBaseButtonAdapter extends BaseAdapter {
    /**
     * Typed loosely, but getView casts each element to FavoriteEligibleItem, so every element must
     * implement it.
     */
    private final List<?> mItems;
    protected final Context mContext;
    final FavoriteIconSelectListener mFavoriteIconSelectListener;
    private final LayoutInflater mInflater;
    //Favorite items keyed by UUID, used when a favorite is set or removed
    private final Map<String, FavoriteObject> mFavoriteSelectionItems;
    final FavoriteIconExpandedViewWatcher mExpandedViewWatcher;

    FavoriteSelectionBaseButtonAdapter(Context context, List<?> items, Map<String, FavoriteObject> favoriteSelectionItems,
                                       FavoriteIconSelectListener favoriteIconSelectListener, FavoriteIconExpandedViewWatcher expandedViewWatcher) {
        super();
        mItems = items;
        mFavoriteSelectionItems = favoriteSelectionItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mFavoriteIconSelectListener = favoriteIconSelectListener;
        mExpandedViewWatcher = expandedViewWatcher;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteEligibleItem current = (FavoriteEligibleItem) getItem(position);
        FavoriteSelectionSubItemViewHolder holder;
        //if view is null instantiate it, else re-use it
        if (convertView == null) {
            // The holder stored as the view tag saves these findViewById lookups whenever the list
            // hands back a recycled row.
            convertView = mInflater.inflate(R.layout.layout_favorite_item_with_icon, parent,
                    false);
            holder = new FavoriteSelectionSubItemViewHolder();
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_button_name);
            holder.mTvChooseIconLabel = (TextView) convertView.findViewById(R.id.tv_choose_icon_label);
            holder.mGridIcon = (UnScrollableGridView) convertView.findViewById(R.id.grid_icon);
            holder.viewContainerGridShowOn = (LinearLayout) convertView.findViewById(R.id.view_container_grid_show_on);
            holder.chkBoxFavoriteItem = (ImageView) convertView.findViewById(R.id.chkbox_mark_favorite);
            holder.mIvArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.mIvShowOnHomeGlance = (ImageView) convertView.findViewById(R.id.iv_show_on_home_glance);
            holder.mIvShowOnWidget = (ImageView) convertView.findViewById(R.id.iv_show_on_widget);
            holder.mTvWidgetLabel = (TextView) convertView.findViewById(R.id.tv_show_on_widget);
            holder.mIvWidgetWarning = (ImageView) convertView.findViewById(R.id.iv_widget_warning_icon);

            // The info icon is tinted with the theme's accent colour; the cast requires mContext
            // to be an Activity.
            Drawable drawableInfo = ViewUtils.multiplyWithColor(ContextCompat.getDrawable(mContext, R.drawable.ic_info),
                    ViewUtils.getColorFromAttributes((Activity) mContext, R.attr.colorAccent));
            holder.mIvWidgetWarning.setImageDrawable(drawableInfo);
            holder.mIvSelectedFavoriteIcon = (ImageView) convertView.findViewById(R.id.iv_selected_favorite_icon);
            holder.mWidgetContainer = (LinearLayout) convertView.findViewById(R.id.view_widget_container);
            // Container visibility and the grid title are set only here at inflation; a reused row
            // keeps the values from when it was created.
            holder.mWidgetContainer.setVisibility(getWidgetOptionVisibility(current));
            holder.mTvChooseIconLabel.setText(getIconsGridTitle());
            convertView.setTag(holder);
        } else {
            holder = (FavoriteSelectionSubItemViewHolder) convertView.getTag();
        }
        // Runs for new and reused rows alike, with the holder already filled.
        onBindView(holder, position);

        return convertView;
    }

    /**
     * @param item button or zone
     * @return visibility of linear layout which contains show on view(show on home glance and show on widget)
     */
    private int getWidgetOptionVisibility(final FavoriteEligibleItem item) {
        // Only a keypad button shows the show-on container; zones and any other type get GONE, so
        // the container takes no space.
        int widgetVisibility = View.VISIBLE;
        if (item instanceof Button) {
            widgetVisibility = View.VISIBLE;
        } else {
            widgetVisibility = View.GONE;
        }
        return widgetVisibility;
    }

    /***
     * @param favoriteItem
     * for keypad button,either home glance or widget option is selected
     * for zone,home glance option is selected
     */

    private boolean isAnyShowOnOptionSelected(final FavoriteObject favoriteItem) {
        boolean isAnyShowOnSelected;
        // For keypad buttons either home glance or widget counts; for every other type only home
        // glance counts, so its widget flag is ignored.
        if (favoriteItem.getFavoriteItemType() == ItemTypesEnum.TYPE_KEYPAD_BUTTONS) {
            isAnyShowOnSelected = favoriteItem.isShowOnHomeGlance() || favoriteItem.isShowOnWidget();
        } else {
            isAnyShowOnSelected = favoriteItem.isShowOnHomeGlance();
        }
        return isAnyShowOnSelected;
    }

    /**
     * Add favorite item
     * @param uuid
     * uuid of keypad button or zone
     */
    protected abstract FavoriteObject addFavoriteItem(String uuid);

    /**
     * Called from getView for every row, with the holder's views already resolved.
     */
    protected abstract void onBindView(FavoriteSelectionSubItemViewHolder holder, int position);

    protected abstract String getIconsGridTitle();

    /**
     * Remove favorite item
     * @param uuid
     * uuid of keypad button or zone
     */
    private void clearFavorite(String uuid) {
        // Removing the entry from the shared map is what makes isNotFavorite true for this UUID on
        // the next bind.
        mFavoriteSelectionItems.remove(uuid);
    }

    /**
     * @param isFavorite true-return filled check icon
     *                   false-return empty check icon
     * @return filled or empty check icon
     */
    int getCheckableIcon(final boolean isFavorite) {
        // Maps the favorite state to the filled or empty check drawable.
        return isFavorite ? R.drawable.check_filled : R.drawable.check_empty;
    }

    /**
     * Get UUID for keypad button or Zone
     */
    private String getUuid(final FavoriteEligibleItem item) {
        // Returns null for an item that is neither a Button nor a Zone.
        String buttonUUID = null;
        if (item instanceof Button) {
            buttonUUID = ((Button) item).getUUID();
        } else if (item instanceof Zone) {
            buttonUUID = ((Zone) item).getUUID();
        }
        return buttonUUID;
    }

    /**
     * @param item button or zone
     * @return true-if item is not marked as favorite
     * false-if item is marked as favorite
     */
    boolean isNotFavorite(final FavoriteEligibleItem item) {
        // Favorite status is membership of the UUID in the shared map, not a flag on the item.
        return !mFavoriteSelectionItems.containsKey(getUuid(item));
    }

    /**
     * @param item keypad button or zone
     * @return favorite object
     */
    FavoriteObject getFavoriteItem(final FavoriteEligibleItem item) {
        return mFavoriteSelectionItems.get(getUuid(item));
    }

    /***
     * ViewHolder pattern
     */
    static class FavoriteSelectionSubItemViewHolder {
        TextView mTvName;
        ImageView chkBoxFavoriteItem;
        ImageView mIvArrow;
        UnScrollableGridView mGridIcon;
        LinearLayout viewContainerGridShowOn;
        ImageView mIvSelectedFavoriteIcon;
        TextView mTvWidgetLabel;
        ImageView mIvShowOnHomeGlance;
        ImageView mIvShowOnWidget;
        private TextView mTvChooseIconLabel;
        private LinearLayout mWidgetContainer;
        ImageView mIvWidgetWarning;
    }

    /**
     * ClickListener for root item checkbox to mark/unmark favorite item
     */
    protected class RootItemCheckBoxListener implements View.OnClickListener {
        /**
         * Captured at bind time: a non-null value means the item was a favorite when the row was
         * bound.
         */
        private final FavoriteObject mFavoriteItem;
        private final FavoriteSelectionSubItemViewHolder mHolder;
        private final FavoriteEligibleItem mItem;

        RootItemCheckBoxListener(final FavoriteEligibleItem item,
                                 final FavoriteObject favoriteItem, FavoriteSelectionSubItemViewHolder holder) {
            super();
            mFavoriteItem = favoriteItem;
            mHolder = holder;
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            boolean isExpanded = false;
            boolean isFavorite = mFavoriteItem != null;
            String uuid = getUuid(mItem);
            if (!isFavorite) {
                // The subclass creates the favorite for this UUID, and the listener is then told
                // about the new object.
                FavoriteObject button = addFavoriteItem(uuid);
                mFavoriteIconSelectListener.onMarkedFavorite(button);
            } else {
                clearFavorite(uuid);
                isExpanded = true;
                mFavoriteIconSelectListener.onUnMarkedFavorite(mFavoriteItem);
            }
            // The flag is stored as the opposite of the wanted state because
            // ArrowIconClickListener, when set on the arrow, flips it: marking stores false, so
            // the arrow opens the icon grid and stores true; unmarking stores true, so the arrow
            // closes the grid and stores false.
            mItem.setIsFavoriteIconGridExpanded(isExpanded);
            mHolder.mIvArrow.performClick();
        }
    }

    /**
     * Once user select the favorite selector then we need to show grid with available icons to choose
     */
    protected class ArrowIconClickListener implements View.OnClickListener {
        private final LinearLayout mViewGridContainer;
        private final FavoriteEligibleItem mItem;

        ArrowIconClickListener(final LinearLayout viewGridContainer, FavoriteEligibleItem item) {
            super();
            mViewGridContainer = viewGridContainer;
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            ImageView arrow = (ImageView) v;
            // Visibility and chevron both come from the state before the click, then the flag is
            // flipped; example: collapsed (false) gives VISIBLE and stores true. The watcher hears
            // only about expansions.
            boolean isExpanded = mItem.isFavoriteIconGridExpanded();
            int visibility = isExpanded ? View.GONE : View.VISIBLE;
            if (visibility == View.VISIBLE) {
                mExpandedViewWatcher.onIconGridExpanded(mItem);
            }
            mViewGridContainer.setVisibility(visibility);
            arrow.setImageDrawable(GUIHelper.getExpandCollapseChevrons((Activity) mContext, isExpanded));
            mItem.setIsFavoriteIconGridExpanded(!isExpanded);
            // Redraws the list so every row rebinds with the new expanded flags.
            notifyDataSetChanged();
        }
    }

    /***
     *Click listener for selected icon
     * forwards the click to the arrow view
     */
    protected static class SelectedIconListener implements View.OnClickListener {

        private final View mArrowView;

        SelectedIconListener(final View arrowView) {
            super();
            mArrowView = arrowView;
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected icon acts like tapping the arrow, toggling the icon grid.
            mArrowView.performClick();
        }
    }
    /**
     * Click listener for show on view
     */

    protected class ShowOnItemClickListener implements View.OnClickListener {
        /**
         * Must be non-null, since onClick reads its flags directly.
         */
        private final FavoriteObject mFavoriteItem;
        private final ImageView mIvRootCheckBox;

        ShowOnItemClickListener(final FavoriteObject button,
                                final ImageView ivRootCheckBox) {
            super();
            mFavoriteItem = button;
            mIvRootCheckBox = ivRootCheckBox;
        }

        @Override
        public void onClick(View v) {
            // Starts from the stored flags and flips only the option whose view was clicked; any
            // other view id leaves both flags as they were but still stores and reports them.
            boolean isShowOnHomeSelected = mFavoriteItem.isShowOnHomeGlance();
            boolean isShowOnWidgetSelected = mFavoriteItem.isShowOnWidget();

            boolean homeGlanceUpdated = false;
            boolean widgetUpdated = false;
            switch (v.getId()) {
                case R.id.iv_show_on_home_glance:
                    isShowOnHomeSelected = !isShowOnHomeSelected;
                    homeGlanceUpdated = true;
                    break;
                case R.id.iv_show_on_widget:
                    isShowOnWidgetSelected = !isShowOnWidgetSelected;
                    widgetUpdated = true;
                    // The limit is checked only when turning the widget option on; when it is
                    // reached the item stays unchanged and only onWidgetLimitExceed is raised.
                    if (isShowOnWidgetSelected && FavoriteSelectionManager.getInstance().isWidgetLimitReached()) {
                        if (mFavoriteIconSelectListener != null) {
                            mFavoriteIconSelectListener.onWidgetLimitExceed();
                        }
                        return;
                    }
                    break;
                default:

            }
            // FavoriteHelper folds both flags into the single stored show-on value.
            int showOnValue = FavoriteHelper.getShowOnValue(isShowOnHomeSelected, isShowOnWidgetSelected);
            mFavoriteItem.setShowOn(showOnValue);
            if (isAnyShowOnOptionSelected(mFavoriteItem)) {
                // Only the toggled option's sort order is reset to 0, whether it was just turned
                // on or off; the other option keeps its position.
                if (homeGlanceUpdated) {
                    mFavoriteItem.setHomeGlanceSortOrder(0);
                }
                if (widgetUpdated) {
                    mFavoriteItem.setWidgetSortOrder(0);
                }
                mFavoriteIconSelectListener.onShowOnOptionUpdated(mFavoriteItem);
            } else {
                // Example: a keypad button with home glance on and widget off; tapping home glance
                // leaves no option selected, so instead of reporting an update the root checkbox
                // is clicked and its own handler takes over.
                mIvRootCheckBox.performClick();
            }
        }
    }


}
