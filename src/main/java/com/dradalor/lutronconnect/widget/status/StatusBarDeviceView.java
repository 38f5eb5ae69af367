/*
 * A vertical, centred compound view that shows an icon above a caption. It inflates its own
 * layout, keeps the two child views it finds there, and exposes setters that forward straight to
 * them. Every setter uses those children, so none can run before the constructor has finished.
 */
package com.dradalor.lutronconnect.widget.status;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;

public class StatusBarDeviceView extends LinearLayout {
	private ImageView mImageView = null;
	private TextView mSubTextView = null;

	public StatusBarDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This view is passed as the parent, so the layout's children are attached here and are
		// found by the two lookups below.
		inflate(context, R.layout.status_bar_device_view, this);

		mImageView = (ImageView) findViewById(R.id.icon_view);
		mSubTextView = (TextView) findViewById(R.id.text_view);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public StatusBarDeviceView(Context context) {
		this(context, null);
	}

	public void setImage(int iconId) {
		mImageView.setImageResource(iconId);
	}

	public void setImage(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	public void setText(String subText) {
		mSubTextView.setText(subText);
	}

	public void setTextSize(float size) {
		// The size is in raw pixels, not scaled pixels, so callers must pass a value they have
		// already converted.
		mSubTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}

    public void setTextColor(int color) {
        mSubTextView.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        mSubTextView.setTypeface(typeface);
    }

    public void setImageVisibility(int visibility) {
        mImageView.setVisibility(visibility);
    }
}
