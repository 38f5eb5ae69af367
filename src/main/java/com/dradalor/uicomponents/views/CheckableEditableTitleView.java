package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.uicomponents.R;

/**
 * Emulate List Selector View, it has Checkable widget, Editable widget, title view, indicator view in horizontal placement manner.
 */
public class CheckableEditableTitleView extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener, Checkable {

    private CheckBox mCheckBox = null;
    private EditText mEtInput = null;
    private TextView mTvTitle = null;
    private ImageView mIndicator = null;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = null;

    public CheckableEditableTitleView(Context context) {
        this(context, null);
    }

    public CheckableEditableTitleView(Context context, AttributeSet attr) {
        super(context, attr);

        initView();
    }

    /**
     * The box only reflects state set in code or via toggle(); clicks go to the row.
     */
    private void initView() {
        inflate(getContext(), R.layout.checkable_input_title_image_view, this);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mCheckBox = (CheckBox) findViewById(R.id.check_box);

        mEtInput = (EditText) findViewById(R.id.et_item_input);

        mTvTitle = (TextView) findViewById(R.id.tv_item_title);

        mIndicator = (ImageView) findViewById(R.id.img_indicator);

        // don't allow manipulation in user when it's set in this way.
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);

        // Keeps accessibility text in step with the visible title.
        setContentDescription(title);
    }

    public void setCheckDrawable(int resId) {
        mCheckBox.setButtonDrawable(resId);
    }

    public void setCheckDrawable(Drawable drawable) {
        mCheckBox.setButtonDrawable(drawable);
    }

    public void showTitle(boolean showTitle) {
        mTvTitle.setVisibility(showTitle ? VISIBLE : GONE);
    }

    public void setTitleColor(int colorId) {
        mTvTitle.setTextColor(colorId);
    }

    /**
     * Returns the inner box, so changes made through it bypass this view's Checkable methods.
     */
    public Checkable getCheckable() {
        return mCheckBox;
    }

    public EditText getEditableItem() {
        return mEtInput;
    }

    public String getEditableText() {
        return mEtInput.getText().toString();
    }

    public void showInputItem(boolean show) {
        if (show) {
            mEtInput.setVisibility(VISIBLE);
        } else {
            mEtInput.setVisibility(GONE);
        }
    }

    public void setCheckable(boolean checkable) {
        if (checkable) {
            mCheckBox.setVisibility(VISIBLE);
        } else {
            // rather than GONE, keep its space.
            mCheckBox.setVisibility(INVISIBLE);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Forwards only if registered on a CompoundButton; this view registers itself with
     * mCheckBox in initView().
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    /**
     * Setting an image always makes the indicator visible.
     */
    public void setIndicatorImageResource(int resourceId) {
        mIndicator.setImageResource(resourceId);

        showIndicator(true);
    }

    public void showIndicator(boolean showIndicator) {
        mIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
    }

    public void setOnIndicatorClickListener(View.OnClickListener indicatorClickListener) {
        mIndicator.setOnClickListener(indicatorClickListener);
    }

    /**
     * Set drawable to display on the right of title view.
     *
     * @param iconDrawable : the drawable icon.
     */
    public void setTitleRightIconDrawable(Drawable iconDrawable) {
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
    }

    /**
     * Set padding between Drawable icon and text.
     *
     * @param padding : the number px of padding.
     */
    public void setTitleDrawablePadding(int padding) {
        mTvTitle.setCompoundDrawablePadding(padding);
    }

    /**
     * Expose the title layout param for the outside use.
     *
     * @param layoutParams : title view's layout params.
     */
    public void setTitleLayoutParams(LayoutParams layoutParams) {
        mTvTitle.setLayoutParams(layoutParams);
    }
}
