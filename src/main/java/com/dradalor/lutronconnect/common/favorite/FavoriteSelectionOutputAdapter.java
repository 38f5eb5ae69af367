/*
 * Feeds a grouped list with one group per zone category, titled with that category's header. Each
 * bind builds a child FavoriteSelectionZoneAdapter for the category's zones and hands it the
 * manager's current favorites map and the inherited listener and expanded-view watcher.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteSelectionOutputAdapter extends FavoriteSelectionGroupBaseAdapter {
    private final Map<DradalorConstant.ZoneCategory, List<? extends Zone>> mOutputs;
    private final List<DradalorConstant.ZoneCategory> mZoneCategoryKeys;

    public FavoriteSelectionOutputAdapter(final Context context,
                                          final Map<DradalorConstant.ZoneCategory, List<? extends Zone>> outputs,
                                          final FavoriteIconSelectListener favoriteIconSelectListener) {
        super(context, favoriteIconSelectListener);
        this.mOutputs = outputs;
        // Positions map to categories through this snapshot of the key order taken at
        // construction.
        this.mZoneCategoryKeys = new ArrayList<>(outputs.keySet());
    }

    @Override
    protected void onBind(final View rootView, final FavoriteSelectionViewHolder holder, final int position) {
        final DradalorConstant.ZoneCategory zoneCategory = mZoneCategoryKeys.get(position);
        final String zoneCategoryHeader = FavoriteHelper.getZoneCategoryHeader(mContext, zoneCategory);
        final List<? extends Zone> zones = mOutputs.get(zoneCategory);

        // Drawing
        rootView.setVisibility(View.VISIBLE);
        holder.tvGroupName.setText(zoneCategoryHeader);
        // This is the manager's live map, so each child adapter sees the favorites as they are at
        // bind time.
        final Map<String, FavoriteObject> favoriteItems = FavoriteSelectionManager.getInstance().getFavorites();
        // A fresh child adapter is created on every bind rather than reused.
        final FavoriteSelectionZoneAdapter favoriteDeviceAdapter =
                new FavoriteSelectionZoneAdapter(
                        mContext,
                        zones,
                        favoriteItems,
                        zoneCategory,
                        mFavoriteIconSelectListener,
                        mExpandedViewWatcher
                );
        holder.lvGroups.setAdapter(favoriteDeviceAdapter);
    }

    @Override
    protected int getItemCount() {
        // The count comes from the map while positions come from the key snapshot, so the map must
        // keep the same keys after construction for the two to agree.
        return mOutputs.size();
    }

}
