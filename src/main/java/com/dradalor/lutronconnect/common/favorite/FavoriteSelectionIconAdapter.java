/*
 * Fills the icon grid for one favorite. The icon names come from FavoriteHelper, chosen by the
 * favorite's type and the zone category. Each cell is a new ImageView, and the icon matching the
 * favorite's current name gets a circle background and an active drawable. Tapping a cell stores
 * its name in the favorite, updates the row's selected-icon view, redraws the grid and notifies
 * the listener.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;

/**
 * FavoriteSelectionIconAdapter class
 * <p>
 * This class populates the grid of icons that can be chosen for a favorite.
 */
public class FavoriteSelectionIconAdapter extends BaseAdapter {

    private final List<String> mIconNameList;
    /**
     * This base size is converted with the device-density helper in the constructor to get
     * mIconSize.
     */
    private static final int FAVORITE_ICON_SIZE_IN_PIXEL = 55;
    private final FavoriteObject mFavoriteSelectionItem;
    private final FavoriteIconSelectListener mIconSelectListener;
    private final Context mContext;
    private final ImageView mSelectedIconImgView;
    private final int mIconSize;

    FavoriteSelectionIconAdapter(final Context context, final FavoriteObject favoriteSelectionItem,
                                 final DradalorConstant.ZoneCategory zoneCategory, final FavoriteIconSelectListener iconSelectListener, final ImageView selectedIconImgView) {

        this.mContext = context;
        this.mFavoriteSelectionItem = favoriteSelectionItem;
        this.mIconSelectListener = iconSelectListener;
        this.mSelectedIconImgView = selectedIconImgView;

        // favoriteSelectionItem must not be null, since its type is read here and its icon name is
        // read in getView.
        this.mIconNameList =
                FavoriteHelper.getIconNameList(favoriteSelectionItem.getFavoriteItemType(), zoneCategory);
        mIconSize = GeneralHelper.convertPixelDeviceDensity(context, FAVORITE_ICON_SIZE_IN_PIXEL);
    }

    @Override
    public int getCount() {
        return mIconNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIconNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View iconView, final ViewGroup parent) {

        // Views are not recycled: the convertView parameter is ignored and a new ImageView is
        // built each time.
        ImageView iconImgView = new ImageView(mContext);
        // The position is stored in the tag so the click listener can read which icon was tapped.
        iconImgView.setTag(position);
        int iconResId = FavoriteHelper.getIconResId(mIconNameList.get(position));

        // The favorite's icon name must not be null here, or equals throws NullPointerException.
        boolean isSelected = mFavoriteSelectionItem.getIconName().equals(mIconNameList.get(position));

        if (isSelected) {
            iconImgView.setBackground(ViewUtils.getCircleBackground(mContext, true));
        } else {
            iconImgView.setBackground(null);
        }

        iconImgView.setImageDrawable(ViewUtils.setDrawableActive(mContext, ContextCompat.getDrawable(mContext, iconResId), isSelected));
        iconImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each cell is a square of mIconSize pixels.
        iconImgView.setLayoutParams(new AbsListView.LayoutParams(mIconSize, mIconSize));

        iconImgView.setOnClickListener(v -> {

            //set selected item in Array List
            int viewTagPosition = (int) v.getTag();
            // For example, tapping the cell tagged 3 sets the favorite's icon name to
            // mIconNameList.get(3).
            mFavoriteSelectionItem.setIconName(mIconNameList.get(viewTagPosition));

            // Setting the selected icon in respective widget
            int selectedIconResId = FavoriteHelper.getIconResId(mIconNameList.get(viewTagPosition));
            // The row's selected-icon view shows the new icon drawn as not active.
            mSelectedIconImgView.setImageDrawable(ViewUtils.setDrawableActive(mContext, ContextCompat.getDrawable(mContext, selectedIconResId), false));

            // The grid is redrawn so the circle highlight moves to the newly chosen cell.
            notifyDataSetChanged();
            // The listener is called without a null check, so a non-null listener must be
            // supplied.
            mIconSelectListener.onIconUpdated(mFavoriteSelectionItem);
        });

        return iconImgView;
    }
}
