/*
 * A labelled single-line form field. A layout resource is inflated into this RelativeLayout, and
 * its label, value EditText and divider are looked up once. The label text, hint and input type
 * come from the XML tag's standard text, hint and inputType attributes. The view registers itself
 * as the EditText's TextWatcher and forwards each new value to the optional OnAnyChangeListener.
 * The other methods style or read those children, and setEnabled keeps the value field and both
 * text colors in step with the enabled state.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.listeners.OnAnyChangeListener;

/**
 * 说明：可自定义的表单框，可设置title和对应框内容
 */
public class FormCellView extends RelativeLayout implements TextWatcher {

    private TextView mTvLabel = null;
    private EditText mEtValue = null;

    private OnAnyChangeListener<String> mAnyChangeListener = null;

    private View mViewDivider = null;

    public FormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        // The indexes read below, 0 to 2, follow the order of the attributes in this array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.text,
                android.R.attr.hint,
                android.R.attr.inputType
        });

        // Both android:text and android:hint must be set on the tag, because the values at indexes
        // 0 and 1 are turned into strings without a null check. inputType falls back to plain text
        // when it is absent.
        String label = typedArray.getText(0).toString();
        String hint = typedArray.getText(1).toString();
        int inputType = typedArray.getInt(2, EditorInfo.TYPE_CLASS_TEXT);

        mTvLabel.setText(label);
        mEtValue.setHint(hint);
        mEtValue.setInputType(inputType);
        typedArray.recycle();
    }

    private void initView() {
        inflate(getContext(), R.layout.form_cell_view, this);
        mTvLabel = (TextView) findViewById(R.id.tv_label);
        mEtValue = (EditText) findViewById(R.id.et_value);
        mViewDivider = findViewById(R.id.divider);
        mEtValue.addTextChangedListener(this);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEtValue.setOnEditorActionListener(listener);
    }

    public void setLabelTextSize(int size) {
        mTvLabel.setTextSize(size);
    }

    public void setValueTextSize(int size) {
        mEtValue.setTextSize(size);
    }

    public void setLabel(String text) {
        mTvLabel.setText(text);
    }

    public void setLabel(int textResId) {
        mTvLabel.setText(textResId);
    }

    /**
     * setText goes through the TextWatcher, so a registered change listener also hears values set
     * from code.
     */
    public void setValue(String text) {
        mEtValue.setText(text);
    }

    public void setValueContentDescription(String text) {
        mEtValue.setContentDescription(text);
    }

    public String getValue() {
        return mEtValue.getText().toString();
    }

    public void setValueColor(int color) {
        mEtValue.setTextColor(color);
    }

    /**
     * Enabling resets both colors to black and disabling sets them to dark gray, which replaces
     * any color set through setValueColor. Disabling also drops focus from the value field so a
     * disabled field does not stay focused.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEtValue.setEnabled(enabled);
        if (enabled) {
            mEtValue.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            mTvLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            mEtValue.clearFocus();
            mEtValue.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            mTvLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reports the full current text on every change, not just the changed span. For example,
     * typing "ab" into an empty field yields "a" and then "ab".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mAnyChangeListener != null) {
            mAnyChangeListener.onChange(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setAnyChangeListener(OnAnyChangeListener<String> anyChangeListener) {
        mAnyChangeListener = anyChangeListener;
    }

    /**
     * The button is looked up on each call and left visible afterwards. Calling again replaces its
     * drawable and its click listener.
     */
    public void setEditTextRightImage(Drawable drawable, OnClickListener onClickListener) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.img_btn_right_of_et);
        imageButton.setImageDrawable(drawable);
        imageButton.setOnClickListener(onClickListener);
        imageButton.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the divider's space in the layout.
     */
    public void setViewDividerVisibility(boolean isVisible) {
        if (isVisible) {
            mViewDivider.setVisibility(View.VISIBLE);
        } else {
            mViewDivider.setVisibility(View.GONE);
        }
    }
}
