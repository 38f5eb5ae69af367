/*
 * A vertical title-and-subtitle pair inflated from a layout into this LinearLayout, with setters
 * for text, color, margins and a subtitle click action. The constructor looks up both text views
 * once, so every setter can act on them directly.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.utils.ViewUtils;

public class AudioTitleSubtitleView extends LinearLayout {
    private TextView mTvTitle = null;
    private TextView mTvSubTitle = null;

    public AudioTitleSubtitleView(Context context) {
        this(context, null);
    }

    public AudioTitleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the two text views found below are its children.
        inflate(context, R.layout.audio_title_subtitle_view, this);

        // setMargin relies on these params being of this LinearLayout type when it casts them.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOrientation(VERTICAL);

        mTvTitle = (TextView) findViewById(R.id.tv_audio_title);

        mTvSubTitle = (TextView) findViewById(R.id.tv_audio_subtitle);
    }

    /**
     * Each value is converted by ViewUtils.getPx with this view's context before it is applied.
     * The params are then set again so the new margins are used.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();

        layoutParams.setMargins(
                ViewUtils.getPx(getContext(), left),
                ViewUtils.getPx(getContext(), top),
                ViewUtils.getPx(getContext(), right),
                ViewUtils.getPx(getContext(), bottom));

        setLayoutParams(layoutParams);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setTitleColor(ColorStateList color) {
        mTvTitle.setTextColor(color);
    }

    public void setSubTitle(String subTitle) {
        mTvSubTitle.setText(subTitle);
    }

    public void setSubTitle(int resId) {
        mTvSubTitle.setText(resId);
    }

    public void setSubTitleColor(int color) {
        mTvSubTitle.setTextColor(color);
    }

    public void setSubTitleColor(ColorStateList color) {
        mTvSubTitle.setTextColor(color);
    }

    public void setSubtitleClickListener(View.OnClickListener subtitleClickListener) {
        // A null listener is ignored, which leaves any earlier listener and color in place;
        // otherwise the subtitle text is colored blue and given the listener.
        if (subtitleClickListener != null) {
            mTvSubTitle.setTextColor(Color.BLUE);

            mTvSubTitle.setOnClickListener(subtitleClickListener);
        }
    }
}
