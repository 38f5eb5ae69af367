package com.dradalor.uicomponents.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * A toggle view with text and a SwitchCompat; clicking anywhere on the view toggles the switch
 */
public class CustomToggleView extends RelativeLayout {

    private SwitchCompat mToggleButton = null;
    /**
     * Clicking anywhere on this layout toggles the switch, which still fires its checked-change
     * listener.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mToggleButton.toggle();
        }
    };

    public CustomToggleView(Context context) {
        this(context, null);
    }

    public CustomToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.text_toggle_view, this, true);

        FrameLayout frame = findViewById(R.id.toggle_button);
        // The switch is built in code and added to the placeholder frame rather than declared in
        // the layout.
        mToggleButton = new SwitchCompat(context);
        frame.addView(mToggleButton);
        // The text color is resolved from the given context's theme, so any context works.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        ColorStateList textColor = attrs.getColorStateList(0);
        attrs.recycle();
        if (textColor != null) {
            mToggleButton.setTextColor(textColor);
        }

        setOnClickListener(mOnClickListener);
    }

    /**
     * Sets the title of the CustomToggleView.
     */
    public void setText(int resID) {
        // The text is set on the switch itself, so the title and the toggle are one widget.
        mToggleButton.setText(resID);
    }

    /**
     * Returns the state of the switch.
     */
    public boolean isChecked() {
        return mToggleButton.isChecked();
    }

    /**
     * Changes the checked state of this button.
     */
    public void setChecked(boolean b) {
        mToggleButton.setChecked(b);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disables the switch as well as this layout; the layout's click listener stays attached
        // but a disabled view does not dispatch clicks.
        super.setEnabled(enabled);
        mToggleButton.setEnabled(enabled);
    }

    /**
     * Register a callback to be invoked
     *
     * @param listener when toggled
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mToggleButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Hides the divider of the CustomToggleView when placing it at the end of a list
     */
    public void hideDivider() {
        findViewById(R.id.view_divider).setVisibility(View.GONE);
    }
}
