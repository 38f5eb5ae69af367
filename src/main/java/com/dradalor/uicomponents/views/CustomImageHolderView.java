package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradalor.uicomponents.R;

/**
 * Hosts one arbitrary view in a frame beside an optional right-side image.
 */
public class CustomImageHolderView extends ConstraintLayout {

    private FrameLayout mViewHolder;
    private ImageView mImageView;

    public CustomImageHolderView(Context context) {
        this(context, null);
    }

    public CustomImageHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Suppresses null warnings for findViewById; the layout is expected to contain both ids.
     */
    @SuppressWarnings("ConstantConditions")
    private void initView(Context context) {
        inflate(context, R.layout.custom_image_placeholder_view, this);
        mImageView = findViewById(R.id.img_right);
        mViewHolder = findViewById(R.id.view_holder);
    }

    /**
     * Adds the view to the frame layout
     */
    public void setViewInHolder(View viewToAdd) {
        // Clears the frame first, so it holds at most the one view passed in.
        mViewHolder.removeAllViews();
        mViewHolder.addView(viewToAdd);
    }

    /**
     * SHORTCUT: Sets the visibility of the image view
     */
    public void setRightIconVisibility(int visibility) {
        mImageView.setVisibility(visibility);
    }

    /**
     * SHORTCUT: Sets the image resource of the ImageView
     */
    public void setRightIcon(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    /**
     * This is to get the view in the view holder
     */
    public View getViewFromHolder() {
        // Returns null when no view has been set.
        return mViewHolder.getChildAt(0);
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
