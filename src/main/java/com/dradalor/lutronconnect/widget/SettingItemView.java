/*
 * A settings list row with an icon, title, subtitle, info text and two dividers, inflated from
 * settings_item_view. Each setter shows its view and fills it. hideAllContentViews and
 * hideShortDivider hide or swap views. Selection replaces the background with a theme color or
 * with transparent.
 */
package com.dradalor.lutronconnect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.uicomponents.utils.ViewUtils;

public class SettingItemView extends RelativeLayout {

    private ImageView mImageView = null;
    private TextView mTvTitle = null;
    private TextView mTvSubtitle = null;
    private TextView mTvInfo = null;
    private View mShortDivider;
    private View mBottomDivider;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Passes a null attribute set to the inflation constructor.
     */
    public SettingItemView(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.settings_item_view, this);
        // The context is cast to Activity, so the row must be built with an Activity context. The
        // theme's selectable background is the starting background.
        Drawable drawable = ViewUtils.getDrawableFromAttributes((Activity) getContext(), R.attr.selectableItemBackground);
        setBackground(drawable);
        mImageView = (ImageView) findViewById(R.id.img_setting_icons);
        mTvTitle = (TextView) findViewById(R.id.tv_settings_title);
        mTvSubtitle = (TextView) findViewById(R.id.tv_settings_subtitle);
        mTvInfo = (TextView) findViewById(R.id.tv_settings_info);
        mBottomDivider = findViewById(R.id.view_divider_bottom);

        mShortDivider = findViewById(R.id.view_divider_short);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int color;
        if (selected) {
            color = ViewUtils.getColorFromAttributes((Activity) getContext(), R.attr.inactiveIconColor);
        } else {
            color = ContextCompat.getColor(getContext(), android.R.color.transparent);
        }
        setBackgroundColor(color);
    }

    public void setTitle(int resId) {
        mTvTitle.setVisibility(VISIBLE);
        mTvTitle.setText(resId);
    }

    public void setSubtitle(int resId) {
        mTvSubtitle.setVisibility(VISIBLE);
        mTvSubtitle.setText(resId);
    }

    /**
     * A null hides the info view with GONE; an empty string keeps it visible.
     */
    public void setInfoText(CharSequence info) {
        hideTextViewIfTextNull(mTvInfo, info);
        mTvInfo.setText(info);

    }

    public void setInfoDrawable(int icMenuRight) {
        // Sets the drawable only on the right side; 0 clears the left, top and bottom drawables.
        mTvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, icMenuRight, 0);
        mTvInfo.setVisibility(TextView.VISIBLE);
    }

    public void setSpannableInfoText(Spannable content) {
        hideTextViewIfTextNull(mTvInfo, content);
        mTvInfo.setText(content, TextView.BufferType.SPANNABLE);

    }

    private void hideTextViewIfTextNull(View textview, CharSequence text) {
        // GONE also removes the view's space from the layout.
        textview.setVisibility(text == null ? GONE : VISIBLE);
    }

    public void setImageResource(int resId) {
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageResource(resId);
    }

    /**
     * Hides short divider and shows long divider if set to "true", otherwise the reverse.
     */
    public void hideShortDivider(boolean hideShortDivider) {
        // Exactly one divider is visible after each call: true shows the full-width bottom one,
        // and false shows the short one.
        if (hideShortDivider) {
            mShortDivider.setVisibility(GONE);
            mBottomDivider.setVisibility(VISIBLE);
        } else {
            mShortDivider.setVisibility(VISIBLE);
            mBottomDivider.setVisibility(GONE);
        }
    }

    /**
     * The dividers are left as they are.
     */
    public void hideAllContentViews() {
        mImageView.setVisibility(GONE);
        mTvTitle.setVisibility(GONE);
        mTvSubtitle.setVisibility(GONE);
        mTvInfo.setVisibility(GONE);
    }

}
