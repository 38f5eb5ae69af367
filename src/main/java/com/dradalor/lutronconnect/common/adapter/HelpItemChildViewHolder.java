/*
 * Holds the views of one help-list row: a title, a detail text, a chevron indicator and a view
 * switcher for the detail. All four are found once in the constructor, so the row layout must
 * contain each of these ids. The getters return the same views on every call, so callers can fill
 * and toggle a row without searching again.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.views.CommonViewHolder;

public class HelpItemChildViewHolder extends CommonViewHolder {
    private TextView mTvTitle;
    private TextView mTvDetail;
    private ViewSwitcher mViewSwitcherItemDetail;
    private ImageView mImgIndicator;

    /**
     * Package-private, so only classes in this package create these holders.
     */
    HelpItemChildViewHolder(View view) {
        super(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvDetail = (TextView) view.findViewById(R.id.tv_detail);
        mImgIndicator = (ImageView) view.findViewById(R.id.img_chevron);
        mViewSwitcherItemDetail = (ViewSwitcher) view.findViewById(R.id.vs_detail);
    }

    TextView getHelpItemTitle() {
        return mTvTitle;
    }

    TextView getHelpItemDetail() {
        return mTvDetail;
    }

    public ImageView getItemIndicator() {
        return mImgIndicator;
    }

    ViewSwitcher getViewSwitcherItemDetail() {
        return mViewSwitcherItemDetail;
    }
}
