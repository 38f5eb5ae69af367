/*
 * Abstract base for one dashboard favorite cell, a clickable row with an icon, an item name and an
 * optional area name. Subclasses style the icon and text through the protected helpers.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;

public abstract class DashboardFavoriteUI extends LinearLayout {

    private TextView mTvItemName;
    private TextView mTvItemAreaName;

    private ImageView mIvIcon;
    protected final Context mContext;

    public DashboardFavoriteUI(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(final Context context) {
        // Clickable with a selector background, so the whole cell shows pressed feedback.
        setClickable(true);
        setBackgroundResource(R.drawable.view_row_selector);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Inflated straight into this LinearLayout, so the cell's views are direct descendants of
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_cell_items, this);

        mTvItemName = view.findViewById(R.id.tv_item_name);
        mTvItemAreaName = view.findViewById(R.id.tv_item_area_name);
        mIvIcon = view.findViewById(R.id.img_icon);
    }

    /**
     * A hidden item is drawn at alpha 0.5; otherwise alpha 1.
     */
    protected void setIcon(final Drawable iconImage, final Drawable circleBackground, final boolean shouldHideItem) {
        mIvIcon.setBackground(circleBackground);
        mIvIcon.setImageDrawable(iconImage);
        float halfOpacity;
        if (shouldHideItem) {
            halfOpacity = 0.5f;
        } else {
            halfOpacity = 1f;
        }
        mIvIcon.setAlpha(halfOpacity);
    }

    public void setName(final String itemName) {
        mTvItemName.setText(itemName);
    }

    /**
     * Showing the area name limits the item name to one line; hideAreaName leaves that limit as
     * set.
     */
    public void setAndShowAreaName(final String areaName) {
        mTvItemAreaName.setText(areaName);
        mTvItemAreaName.setVisibility(VISIBLE);
        setItemNameMaxLines(1);
    }

    protected void hideAreaName (){
        mTvItemAreaName.setVisibility(GONE);
    }

    protected void setItemNameMaxLines (int maxLines){
        mTvItemName.setMaxLines(maxLines);
    }

}
