/*
 * Inflates rounded_custom_view into itself and binds a description text, a top-left image and a
 * top-right image button. The setters let a caller change the image and background resources,
 * attach click listeners, and set the description text with clickable links.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;

/**
 * Overview: This class is a custom view that can be re-used for smart widget panel
 */
public class RoundedCustomView extends RelativeLayout {
    private TextView mTvDescription;
    private ImageView mImgTopLeft;
    private ImageButton mBtnTopRight;

    /**
     * Only the attribute-set constructor exists, so the view is built through layout inflation.
     */
    public RoundedCustomView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rounded_custom_view, this);
        mTvDescription = (TextView) findViewById(R.id.tv_rounded_view_description);
        mImgTopLeft = (ImageView) findViewById(R.id.img_rounded_view_top_left);
        mBtnTopRight = (ImageButton) findViewById(R.id.btn_rounded_view_top_right);

    }

    public void setTopLeftImageResource(int resId) {
        mImgTopLeft.setImageResource(resId);
    }

    public void setTopRightButtonBackgroundResource(int resId) {
        mBtnTopRight.setBackgroundResource(resId);
    }

    public void setTopLeftClickListener(OnClickListener topLeftClickListener) {
        mImgTopLeft.setOnClickListener(topLeftClickListener);
    }

    public void setTopRightClickListener(OnClickListener topRightClickListener) {
        mBtnTopRight.setOnClickListener(topRightClickListener);
    }

    public void setDescriptionText(CharSequence descText) {
        // Defaults to a NORMAL buffer.
        setDescriptionText(descText, TextView.BufferType.NORMAL);
    }

    /**
     * Passing SPANNABLE lets the caller change spans later. The link movement method lets link
     * spans in the text react to taps.
     */
    public void setDescriptionText(CharSequence descText, TextView.BufferType type) {
        mTvDescription.setText(descText, type);
        mTvDescription.setLinksClickable(true);
        mTvDescription.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
