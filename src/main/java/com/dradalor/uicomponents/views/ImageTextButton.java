/*
 * A horizontal icon-plus-label button inflated from a layout. It has setters for the label's text,
 * style, color and line count, and switches that show or collapse either part.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;

public class ImageTextButton extends LinearLayout {

    private ImageView mContentImageView;
    private TextView mContentTextView;

    public ImageTextButton(Context context) {
        this(context,null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the returned view is this layout itself, so the lookups
        // below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.image_text_button, this, true);
        setOrientation(LinearLayout.HORIZONTAL);

        mContentImageView = (ImageView) view.findViewById(R.id.content_image_view);
        mContentTextView = (TextView) view.findViewById(R.id.content_text_view);
    }

    public void setText(String text) {
        mContentTextView.setText(text);
    }

    public void setText(int stringResource) {
        mContentTextView.setText(stringResource);
    }

    /**
     * Applies a text appearance style resource. A style that defines a text color overrides a
     * color set earlier through setTextColor.
     */
    public void setTextStyle(int styleResId) {
        mContentTextView.setTextAppearance(getContext(), styleResId);
    }

    public void setMinLines(int minLines) {
        mContentTextView.setMinLines(minLines);
    }

    /**
     * A ColorStateList lets the label change color with pressed, selected or similar states.
     */
    public void setTextColor(ColorStateList buttonTextColorSelector) {
        mContentTextView.setTextColor(buttonTextColorSelector);
    }

    public void setIcon(Drawable image) {
        mContentImageView.setImageDrawable(image);
    }

    /**
     * GONE frees the hidden part's space in the row, and showContentTextView behaves the same way.
     */
    public void showContentImageView(boolean isShown) {
        mContentImageView.setVisibility((isShown) ? View.VISIBLE : View.GONE);
    }

    public void showContentTextView(boolean isShown) {
        mContentTextView.setVisibility((isShown) ? View.VISIBLE : View.GONE);
    }

}
