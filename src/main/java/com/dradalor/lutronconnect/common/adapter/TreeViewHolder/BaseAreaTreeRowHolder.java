package com.dradalor.lutronconnect.common.adapter.TreeViewHolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.uicomponents.utils.ViewUtils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.Map;

/**
 * This holder provides an abstract superclass for holding area data for display in a tree of areas with the
 * capability of displaying the areas' favorite items.
 *
 */
public abstract class BaseAreaTreeRowHolder extends TreeNode.BaseNodeViewHolder<Area> {
    /**
     * Tag for log lines written by this holder.
     */
    private static final String TAG = BaseAreaTreeRowHolder.class.getSimpleName();
    /**
     * Keyed by area UUID; an absent entry, null, zero or negative value counts as zero favorites.
     */
    private final Map<String, Integer> mFavoriteCountByArea;
    private Area mArea;

    protected final ItemTypesEnum mItemsType;
    private View.OnClickListener mInfoIconClickListener;
    private ImageView mImgArrow;
    private ViewSwitcher mVsArea;
    private TextView mTvFavoriteCount;
    private View.OnClickListener mOnLeafSelectListener;

    /**
     * The favorite items type chooses the plural label and, in subclasses, which eligibility check
     * a leaf uses.
     */
    public BaseAreaTreeRowHolder(final Context context, final ItemTypesEnum favoriteItemsType,
                                 final Map<String, Integer> favoriteCountByArea) {
        super(context);
        mItemsType = favoriteItemsType;
        mFavoriteCountByArea = favoriteCountByArea;
    }

    /**
     * Must be set before createNodeView runs; a listener set afterwards is never attached to an
     * existing row.
     */
    public void setLeafNodeListener(final View.OnClickListener txtLeafOnClick) {
        mOnLeafSelectListener = txtLeafOnClick;
    }

    /**
     * Same timing rule as the leaf listener: it only takes effect for rows created after this
     * call.
     */
    public void setInfoIconClickListener(final View.OnClickListener infoIconClickListener) {
        mInfoIconClickListener = infoIconClickListener;
    }

    @Override
    public View createNodeView(final TreeNode node, final Area value) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.layout_favorite_area_row, null);
        mVsArea = view.findViewById(R.id.vs_area);
        TextView txtAreaName = view.findViewById(R.id.tv_favorite_area_name);
        TextView txtAreaNameFavoriteCount = view.findViewById(R.id.tv_favorite_area_name_with_count);
        mTvFavoriteCount = view.findViewById(R.id.tv_favorite_count);
        mImgArrow = view.findViewById(R.id.img_arrow);
        // mArea must be assigned before showFavoriteCount, which reads it for the count.
        mArea = value;

        txtAreaName.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.Regular));
        txtAreaNameFavoriteCount.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.Regular));
        mTvFavoriteCount.setTypeface(GUIHelper.getThemeFont(context, FontVariantEnum.Regular));

        //Expand/collapse chevron unless replaced below for a leaf
        Drawable arrow = GUIHelper.getExpandCollapseChevrons((Activity) context, true);
        AppLog.i(TAG, "Area UUID=" + mArea.getUUID());
        // The count is computed after mVsArea and mTvFavoriteCount are looked up, since it writes
        // to both.
        showFavoriteCount(mArea);

        if (mArea.isLeaf()) {
            if (hasEligibleOutputOrDevices(mArea)) {
                //Right pointing arrow indicating it is selectable.
                arrow = ContextCompat.getDrawable(context, R.drawable.chevron);

                // A null listener leaves the row without a click handler.
                if (mOnLeafSelectListener != null) {
                    view.setOnClickListener(mOnLeafSelectListener);
                }

                //Handle Leaf Area Text Color(primary indicates it is selectable.)
                txtAreaName.setTextColor(ViewUtils.getColorFromAttributes((Activity) context, android.R.attr.textColorPrimary));
            } else {
                //Info icon
                arrow = ViewUtils.multiplyWithColor(ContextCompat.getDrawable(context,
                        R.drawable.ic_info), ViewUtils.getColorFromAttributes((Activity) context, R.attr.colorAccent));

                if (mInfoIconClickListener != null) {
                    view.setOnClickListener(mInfoIconClickListener);
                }

                //Handle Leaf Area Text Color(secondary indicates it is not selectable.)
                txtAreaName.setTextColor(ViewUtils.getColorFromAttributes((Activity) context, android.R.attr.textColorSecondary));
            }
        }

        // Both name views get the same text; the ViewSwitcher decides which one is visible.
        txtAreaNameFavoriteCount.setText(mArea.getName());
        txtAreaName.setText(mArea.getName());

        mImgArrow.setImageDrawable(arrow);

        return view;
    }

    @Override
    public void toggle(final boolean active) {
        super.toggle(active);

        // Leaves keep the chevron or info icon chosen in createNodeView, so only branch rows swap
        // chevrons.
        if (!mNode.isLeaf()) {
            mImgArrow.setImageDrawable(GUIHelper.getExpandCollapseChevrons((Activity) context, !active));
        }

        if (!active) {
            showFavoriteCount(mArea);
        } else {
            hideFavoriteCountView();
        }
    }

    /**
     * Show the favorite count for a specified {@link Area}.
     *
     * @param areaUUID The UUID of the {@link Area}.
     */
    public void showFavoriteCount(final String areaUUID) {
        final Area area = Area.load(areaUUID);

        if (area != null) {
            showFavoriteCount(area);
        } else {
            AppLog.e(TAG, "There is no Area object with uuid=" + areaUUID);
        }
    }

    /**
     * Show the favorite count for a specified {@link Area}.
     *
     * @param area The {@link Area}.
     */
    private void showFavoriteCount(final Area area) {
        if (area != null) {
            final int favoriteCount;
            if (area.isLeaf()) {
                favoriteCount = getFavoriteCountForArea(area.getUUID());
            } else {
                favoriteCount = getFavoriteCountForSubAreas(area);
            }

            if (favoriteCount > 0) {
                String favoriteCountLabel = null;
                // For any other item type the label stays null, so the count text is cleared but
                // the count child is still shown.
                switch (mItemsType) {
                    case TYPE_KEYPAD_BUTTONS:
                        favoriteCountLabel = context.getResources().getQuantityString(R.plurals.favorite_scene, favoriteCount, favoriteCount);
                        break;
                    case TYPE_DEVICES:
                        favoriteCountLabel = context.getResources().getQuantityString(getDeviceLabel(), favoriteCount, favoriteCount);
                        break;
                    default:
                        AppLog.e(TAG, "Default -showFavoriteCount : Not handling this value - " + mItemsType.name());
                        break;
                }

                mTvFavoriteCount.setText(favoriteCountLabel);
                showFavoriteCountView();
            } else {
                hideFavoriteCountView();
            }
        }
    }

    /**
     * Show the favorite count ViewSwitcher.
     */
    private void showFavoriteCountView() {
        // Child 1 of the switcher holds the count layout and child 0 the plain name; these indexes
        // must follow the layout order.
        mVsArea.setDisplayedChild(1);
    }

    /**
     * Hide the favorite count ViewSwitcher.
     */
    private void hideFavoriteCountView() {
        mVsArea.setDisplayedChild(0);
    }

    /**
     * Sum the favorites count for all sub areas of the given area.
     *
     * @param area The area to find the favorites count for.
     * @return The total favorites count for all sub areas of the given area.
     */
    private int getFavoriteCountForSubAreas(final Area area) {
        int favoriteCount = 0;

        for (final Area subArea : area.getAreas()) {
            if (subArea.isLeaf()) {
                favoriteCount += getFavoriteCountForArea(subArea.getUUID());
            } else {
                favoriteCount += getFavoriteCountForSubAreas(subArea);
            }
        }

        return favoriteCount;
    }

    /**
     * Gets the favorites count for an individual area.
     *
     * @param areaUUID The UUID of the {@link Area}.
     * @return The favorite count for the specified {@link Area}.
     */
    private int getFavoriteCountForArea(final String areaUUID) {
        int favoriteCount = 0;

        Integer areaFavoriteCount = mFavoriteCountByArea.get(areaUUID);

        // Negative or missing entries add nothing.
        if (areaFavoriteCount != null && areaFavoriteCount > 0) {
            favoriteCount += areaFavoriteCount;
        }

        return favoriteCount;
    }

    /**
     * Decides whether a leaf is selectable, which sets its icon, text color and click listener.
     */
    protected abstract boolean hasEligibleOutputOrDevices(final Area area);

    /**
     * Plural resource for device counts; subclasses may override it to change the wording.
     */
    protected int getDeviceLabel() {
        return R.plurals.favorite_device;
    }
}
