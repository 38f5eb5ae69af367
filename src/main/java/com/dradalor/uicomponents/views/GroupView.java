/*
 * A collapsible-group frame that holds one content view and an expand/collapse indicator image,
 * both taken from an inflated layout. addContent swaps whatever content is present for the new
 * view, and getContent hands back that view or null. The collapsed flag and the indicator drawable
 * change together in setIndicator. The constructor calls it once, so a new group starts collapsed.
 * Nothing in this class changes the content's visibility.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;

/**
 * GroupView
 * The view is common add or remove the contentView as a child view.
 */
public class GroupView extends FrameLayout {

    private FrameLayout mContainer = null;
    private AppCompatImageView mImageIndicator = null;
    private boolean mCollapsed = true;

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setIndicator(mCollapsed);
    }

    public GroupView(Context context) {
        this(context, null);
    }

    private void initView() {
        inflate(getContext(), R.layout.group_view, this);
        mContainer = (FrameLayout) findViewById(R.id.group_view_container);
        mImageIndicator = (AppCompatImageView) findViewById(R.id.img_indicator);
    }

    public View getContent() {
        return mContainer.getChildCount() > 0 ? mContainer.getChildAt(0) : null;
    }

    /**
     * Clears the container first, so it holds at most one child and getContent always sees the
     * latest one.
     */
    public void addContent(View contentView) {
        mContainer.removeAllViews();
        mContainer.addView(contentView);
    }

    public void showIndicator(boolean visible) {
        if (visible) {
            mImageIndicator.setVisibility(VISIBLE);
        } else {
            mImageIndicator.setVisibility(INVISIBLE);
        }
    }

    public void toggleIndicator() {
        this.setIndicator(!mCollapsed);
    }

    /**
     * The flag is updated even when no drawable is found, and in that case the previous image
     * stays.
     */
    public void setIndicator(boolean collapsed) {
        Drawable drawable;
        if (collapsed) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_collapsed);
        }
        else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_expanded);
        }

        if (drawable != null) {
            mImageIndicator.setImageDrawable(drawable);
        }

        mCollapsed = collapsed;
    }
}
