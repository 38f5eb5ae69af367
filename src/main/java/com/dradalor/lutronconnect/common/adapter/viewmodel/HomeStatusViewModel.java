/*
 * Plain mutable holder for everything needed to draw one home-status item: title, subtitle, type,
 * enabled and collapsed flags, image, visibility, text sizes, layout params and typeface. It does
 * no logic of its own; callers fill it and a view binder reads it back.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;

public class HomeStatusViewModel {

    /**
     * Defaults to false, so an item is disabled until setEnabled(true) is called.
     */
    private boolean mEnabled;
    private boolean mCollapsed = false;
    private HomeStatusTypeEnum mStatusTypeEnum = null;
    private String mTitle = null;
    private String mSubTitle = null;
    /**
     * Takes View visibility constants; the image starts visible.
     */
    private int mImageVisibility = View.VISIBLE;
    /**
     * Both text sizes start at 0 until set, so a binder applying them unset would size text to
     * zero.
     */
    private float mTextSize;
    private float mSubTextSize;
    /**
     * Null until set, along with image and typeface.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    private Drawable mImage;
    private Typeface mTypeface;

    public boolean isEnabled() { return mEnabled; }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public HomeStatusTypeEnum getStatusTypeEnum() { return mStatusTypeEnum; }
    public void setStatusTypeEnum(HomeStatusTypeEnum statusTypeEnum) {
        mStatusTypeEnum = statusTypeEnum;
    }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }
    public void setSubTitle(String subTitle) { mSubTitle = subTitle; }

    public boolean isCollapsed() { return mCollapsed; }
    public void setCollapsed(boolean collapse) { mCollapsed = collapse; }

    public int getImageVisibility() { return mImageVisibility; }
    public void setImageVisibility(int imageVisibility) { mImageVisibility = imageVisibility; }

    public float getTextSize() { return mTextSize; }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public float getSubTextSize() { return mSubTextSize; }

    public void setSubTextSize(float subTextSize) {
        mSubTextSize = subTextSize;
    }

    public ViewGroup.LayoutParams getLayoutParams() { return mLayoutParams; }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    public Drawable getImage() { return mImage; }

    public void setImage (Drawable image) {
        mImage = image;
    }
    public Typeface getTypeface() {
        return mTypeface;
    }
    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }
}
