/*
 * A single-choice list row with a title, an optional subtitle, a check mark and a short divider.
 * The row blocks focus to its children and makes the CheckedTextView neither clickable nor
 * focusable, so touches and focus land on the row itself. Checkable calls on the row, and
 * setSelected, are passed to that CheckedTextView, which holds the only checked state.
 * setLeftChecked moves the check mark from its layout position to the left edge.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dradalor.uicomponents.R;

public class ListItemSingleChoiceView extends LinearLayout implements Checkable {

    private final TextView mTvTitle;
    private final TextView mTvSubtitle;
    private final CheckedTextView mCheckBox;
    private final View mViewShortDivider;

    public ListItemSingleChoiceView(final Context context) {
        this(context, null);
    }

    public ListItemSingleChoiceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.list_item_single_choice_view, this);
        setOrientation(LinearLayout.VERTICAL);
        // Without this, a focusable child could take the touches and focus meant for the row,
        // which would stop a list from delivering item clicks to it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
        mCheckBox = (CheckedTextView) findViewById(R.id.single_choice_check_box);
        mViewShortDivider = findViewById(R.id.view_divider);
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
    }

    /**
     * Both children must sit in a RelativeLayout, because RelativeLayout params are set on them.
     * The new params replace the XML ones, so margins and rules from the layout file are dropped.
     * The check mark goes to the left edge and is vertically centred, and the title container
     * fills the width to its right.
     */
    public void setLeftChecked() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCheckBox.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mCheckBox.getId());
        findViewById(R.id.view_title_container).setLayoutParams(layoutParams);
    }

    public void setCheckDrawable(@DrawableRes final int sigAnimRes) {
        mCheckBox.setCheckMarkDrawable(sigAnimRes);
    }

    public void setCheckDrawable(final Drawable drawable) {
        mCheckBox.setCheckMarkDrawable(drawable);
    }

    public Checkable getCheckable() {
        return mCheckBox;
    }

    public void setTitle(final String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(@StringRes final int titleId) {
        mTvTitle.setText(titleId);
    }

    public void setSubtitle(@StringRes final int titleId) {
        mTvSubtitle.setText(titleId);
    }

    public void setSubtitle(final String title) {
        mTvSubtitle.setText(title);
    }

    public void showSubtitleView(final boolean isVisible) {
        mTvSubtitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitleColor(@ColorInt int color) {
        mTvTitle.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colorStateList) {
        mTvTitle.setTextColor(colorStateList);
    }

    /**
     * Selecting the row also checks it, and deselecting unchecks it, so selection and check state
     * stay the same.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setChecked(selected);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void setChecked(final boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setShortDividerVisibility(final int visibility) {
        mViewShortDivider.setVisibility(visibility);
    }

    /**
     * The size is in raw pixels, unlike the sp default of setTextSize(float).
     */
    public void setTitleSize(float textSize) {
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }
}
