/*
 * Binds one row per zone in a single category, drawing the zone's name, favorite checkbox, expand
 * chevron, icon grid and selected icon. It looks up the zone's favorite through the inherited
 * helpers, builds an icon grid adapter when one exists, and attaches the inherited click listeners
 * on each bind. The category chooses the icon-grid title and the kind of favorite created for a
 * newly chosen zone.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.listener.FavoriteIconExpandedViewWatcher;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.List;
import java.util.Map;

public class FavoriteSelectionZoneAdapter extends FavoriteSelectionBaseButtonAdapter {
    private final DradalorConstant.ZoneCategory mZoneCategory;

    /**
     * The zones list is untyped; onBindView casts each item to Zone, so only Zones may be passed.
     */
    FavoriteSelectionZoneAdapter(
            final Context context,
            final List<?> zones,
            final Map<String, FavoriteObject> favoriteItems,
            final DradalorConstant.ZoneCategory zoneCategory,
            final FavoriteIconSelectListener favoriteIconSelectListener,
            final FavoriteIconExpandedViewWatcher expandedViewWatcher) {
        super(context, zones, favoriteItems, favoriteIconSelectListener, expandedViewWatcher);
        this.mZoneCategory = zoneCategory;
    }

    @Override
    protected void onBindView(final FavoriteSelectionSubItemViewHolder holder, final int position) {
        Zone zone = (Zone) getItem(position);
        setView(holder, zone);
    }

    @Override
    protected String getIconsGridTitle() {
        String mFavTitle;

        // SHADES and LIGHTS put a category noun into the choose-icon string; OTHERS returns an
        // empty title without formatting.
        switch (mZoneCategory) {
            case SHADES:
                mFavTitle = mContext.getString(R.string.favorite_shade);
                break;
            case LIGHTS:
                mFavTitle = mContext.getString(R.string.favorite_light);
                break;
            case OTHERS:
                return "";
            default:
                mFavTitle = mContext.getString(0);
                break;
        }

        return mContext.getString(R.string.favorite_choose_icon, mFavTitle);
    }

    @Override
    protected FavoriteObject addFavoriteItem(final String uuid) {
        // Builds a new favorite for the zone's uuid using this adapter's category.
        return FavoriteHelper.getNewFavoriteDevice(mContext, uuid, mZoneCategory);
    }

    private void setView(final FavoriteSelectionSubItemViewHolder holder, final Zone zone) {
        final Drawable arrowIc;
        final boolean isCheckBoxChecked;
        final int checkCheckBoxIc = R.drawable.check_filled;
        final int uncheckCheckBoxIc = R.drawable.check_empty;
        int gridVisibility = View.GONE;

        holder.mTvName.setText(zone.getName());
        // This is null when the zone isn't a favorite, which the null check further down relies
        // on.
        final FavoriteObject favoriteItem = getFavoriteItem(zone);

        if (zone.isFavoriteIconGridExpanded()) {
            gridVisibility = View.VISIBLE;
        }

        // chevron reflects whether the icon grid is expanded
        arrowIc = GUIHelper.getExpandCollapseChevrons((Activity) mContext, !zone.isFavoriteIconGridExpanded());
        holder.mIvArrow.setImageDrawable(arrowIc);
        holder.viewContainerGridShowOn.setVisibility(gridVisibility);

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the zone is a
        // favorite.
        if (isNotFavorite(zone)) {
            isCheckBoxChecked = false;
            holder.mIvArrow.setVisibility(View.INVISIBLE);
            holder.mIvSelectedFavoriteIcon.setVisibility(View.INVISIBLE);
        } else {
            isCheckBoxChecked = true;
            holder.mIvArrow.setVisibility(View.VISIBLE);
            holder.mIvSelectedFavoriteIcon.setVisibility(View.VISIBLE);
        }
        holder.chkBoxFavoriteItem.setImageResource(isCheckBoxChecked ? checkCheckBoxIc : uncheckCheckBoxIc);
        String iconName = "";
        if (favoriteItem != null) {
            // The icon grid and the home-glance toggle are set only when a favorite exists.
            holder.mGridIcon.setAdapter(new FavoriteSelectionIconAdapter(mContext, favoriteItem, mZoneCategory, mFavoriteIconSelectListener, holder.mIvSelectedFavoriteIcon));
            holder.mIvShowOnHomeGlance.setImageResource(getCheckableIcon(favoriteItem.isShowOnHomeGlance()));
            iconName = favoriteItem.getIconName();
        }
        holder.mIvSelectedFavoriteIcon.setImageDrawable(FavoriteHelper.getIcon(holder.mIvSelectedFavoriteIcon.getContext(), iconName, false));

        if (zone.isFavoriteIconGridExpanded()) {
            // The watcher is told on every bind of an expanded zone, not only when it first
            // expands.
            mExpandedViewWatcher.onIconGridExpanded(zone);
        }
        // Listeners are re-created each bind so a reused holder acts on its current zone and
        // favorite; favoriteItem may be null here.
        holder.mIvArrow.setOnClickListener(new ArrowIconClickListener(holder.viewContainerGridShowOn, zone));
        holder.chkBoxFavoriteItem.setOnClickListener(new RootItemCheckBoxListener(zone, favoriteItem, holder));
        holder.mIvShowOnHomeGlance.setOnClickListener(new ShowOnItemClickListener(favoriteItem, holder.chkBoxFavoriteItem));
        holder.mIvSelectedFavoriteIcon.setOnClickListener(new SelectedIconListener(holder.mIvArrow));
    }
}
