/*
 * Decides whether a leaf area in the tree can be selected, choosing the check by the item type
 * given at construction; the base holder uses the answer to pick the chevron or info icon.
 */
package com.dradalor.lutronconnect.common.adapter.TreeViewHolder;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;

import java.util.Map;

public class FavoriteAreaTreeViewHolder extends BaseAreaTreeRowHolder {
    private static final String TAG = FavoriteAreaTreeViewHolder.class.getSimpleName();

    public FavoriteAreaTreeViewHolder(Context context, ItemTypesEnum favoriteItemsType,
                                      Map<String, Integer> favoriteCountByArea) {
        super(context, favoriteItemsType, favoriteCountByArea);
    }


    @Override
    protected boolean hasEligibleOutputOrDevices(Area area) {
        // Keypad buttons are judged by eligible keypads and devices by eligible outputs; any other
        // type logs an error and returns false, so that leaf row gets the info icon.
        switch (mItemsType) {
            case TYPE_KEYPAD_BUTTONS:
                return area.hasFavoriteEligibleKeypads();
            case TYPE_DEVICES:
                return area.hasFavoriteEligibleOutputs();
            default:
                AppLog.e(TAG, "Default : Not handling this value - " + mItemsType.name());
                return false;
        }
    }

}
