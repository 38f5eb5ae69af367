/*
 * Horizontal, vertically centered row inflated from a layout that holds a value text and two
 * buttons. Setters style the buttons, and getters hand out the child views for anything the
 * setters don't cover.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;

public class StackedButtonWithValueView extends LinearLayout {

    private TextView mTvValue = null;
    private Button mBtnFirst = null;
    private Button mBtnSecond = null;

    public StackedButtonWithValueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public StackedButtonWithValueView(Context context) {
        this(context, null);
    }

    private void initView() {
        inflate(getContext(), R.layout.stacked_button_with_value_layout, this);
        // Orientation and gravity are set in code after inflation, so they apply to the row
        // whatever its attributes say.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTvValue = findViewById(R.id.tv_value);
        mBtnFirst = findViewById(R.id.btn_first);
        mBtnSecond = findViewById(R.id.btn_second);
    }

    public void setFirstButtonText(CharSequence text) {
        mBtnFirst.setText(text);
    }

    public void setSecondButtonText(CharSequence text) {
        mBtnSecond.setText(text);
    }

    /**
     * One color state list is applied to both buttons, so their text colors change together with
     * state.
     */
    public void setButtonTextColor(ColorStateList colorStateList) {
        mBtnFirst.setTextColor(colorStateList);
        mBtnSecond.setTextColor(colorStateList);
    }

    public void setFirstButtonBackground(Drawable drawable) {
        mBtnFirst.setBackground(drawable);
    }

    public void setSecondButtonBackground(Drawable drawable) {
        mBtnSecond.setBackground(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Does not call the superclass, so only the two buttons change state; the row itself and
        // the value text keep theirs.
        mBtnSecond.setEnabled(enabled);
        mBtnFirst.setEnabled(enabled);
    }

    /**
     * Exposes the value text directly, since no setter is provided for it.
     */
    public TextView getValueView() {
        return mTvValue;
    }

    public Button getFirstButton() {
        return mBtnFirst;
    }

    public Button getSecondButton() {
        return mBtnSecond;
    }
}
