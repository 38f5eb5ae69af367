/*
 * An icon with a text badge, both inflated from a layout and looked up once in the constructor.
 * Every setter forwards to the image or to the badge text. The overloads take either a drawable
 * resource id or a ready Drawable.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dradalor.uicomponents.R;

public class ImageBadgeView extends RelativeLayout {

    private ImageView mImageView = null;
    private TextView mBadgeTextView = null;

    /**
     * Both constructors end up here, so the setters can be used right after construction.
     */
    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.image_badge_view, this);
        mImageView = (ImageView) findViewById(R.id.badge_icon_view);
        mBadgeTextView = (TextView) findViewById(R.id.badge_text_view);
    }

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public void setBadgeImage(@DrawableRes int resId) {
        mImageView.setImageResource(resId);
    }

    public void setBadgeImage(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setBadgeText(String badgeText) {
        mBadgeTextView.setText(badgeText);
    }

    /**
     * The size goes through TextView.setTextSize(float), so it is read as scaled pixels (sp).
     */
    public void setBadgeTextSize(float size) {
        mBadgeTextView.setTextSize(size);
    }

    public void setBadgeTextBackground(@DrawableRes int resId) {
        mBadgeTextView.setBackgroundResource(resId);
    }

    public void setBadgeTextBackground(Drawable drawable) {
        mBadgeTextView.setBackground(drawable);
    }

    public void setBadgeTextColor(int textColor) {
        mBadgeTextView.setTextColor(textColor);
    }
}
