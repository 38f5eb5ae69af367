/*
 * A horizontal row of an icon, a title and an editable text field, inflated from a layout and
 * vertically centred. The row acts as the field's TextWatcher and passes the whole text to an
 * optional OnAnyChangeListener once each edit is done. Callers can also reach the title and field
 * views directly through the getters.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.listeners.OnAnyChangeListener;

public class ImageTitleEditableView extends LinearLayout implements TextWatcher {

    private ImageView mImageView = null;
    private TextView mTvTitle = null;
    private EditText mEtInput = null;

    private OnAnyChangeListener<String> mAnyChangeListener = null;

    public ImageTitleEditableView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public ImageTitleEditableView(Context context) {
        this(context, null);
    }

    private void initView() {
        inflate(getContext(), R.layout.image_title_editable_view, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mImageView = (ImageView) findViewById(R.id.img_item_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_item_title);
        mEtInput = (EditText) findViewById(R.id.et_item_input);
        mEtInput.addTextChangedListener(this);
    }

    public void setOnImageClickListener(OnClickListener listener) {
        mImageView.setOnClickListener(listener);
    }

    /**
     * The row's own content description follows the title, so accessibility services read the
     * title for the whole row.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
        setContentDescription(title);
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public EditText getEditableView() {
        return mEtInput;
    }

    public void setEditableText(CharSequence charSequence) {
        mEtInput.setText(charSequence);
    }

    public String getEditableText() {
        return mEtInput.getText().toString();
    }

    public void showTitleView(boolean isVisible) {
        mTvTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * GONE removes the field's space in the row.
     */
    public void showEditableView(boolean isVisible) {
        mEtInput.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Setting an image always makes the icon visible, even if it was hidden before, and
     * setImageDrawable does the same.
     */
    public void setImageResource(int resId) {
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageDrawable(drawable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires from afterTextChanged, so the listener sees the finished text, including text set
     * through setEditableText. With no listener, the change is ignored.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mAnyChangeListener != null) {
            mAnyChangeListener.onChange(s.toString());
        }
    }

    /**
     * Passing null stops notifications.
     */
    public void setAnyChangeListener(OnAnyChangeListener<String> listener) {
        mAnyChangeListener = listener;
    }

}
