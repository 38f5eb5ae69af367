/*
 * Area tree row whose leaves count as selectable only when the area has geofencing-eligible
 * buttons; the item type and favorite counts still feed the base holder's count label.
 */
package com.dradalor.lutronconnect.common.adapter.TreeViewHolder;

import android.content.Context;

import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;

import java.util.Map;

public class GeofencingAreaTreeViewHolder extends BaseAreaTreeRowHolder {

    public GeofencingAreaTreeViewHolder(Context context, ItemTypesEnum favoriteItemsType,
                                        Map<String, Integer> favoriteCountByArea) {
        super(context, favoriteItemsType, favoriteCountByArea);
    }

    @Override
    protected boolean hasEligibleOutputOrDevices(Area area) {
        return area.hasGeofencingEligibleButtons();
    }
}
