/*
 * A horizontal list row that inflates a fixed layout with a checkbox, a left image, a title, two
 * subtitles, a right subtitle and a right image, then forwards its setters to those child views.
 * The check state is held by the checkbox alone: the row implements Checkable by delegating to it.
 * The checkbox is made non-clickable and non-focusable, so its state changes through setChecked or
 * toggle on the row. Every checkbox change is relayed to at most one external listener. The
 * subtitle text setters reveal their view for non-empty text but never hide it, so hiding goes
 * through the separate visibility setters.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import com.dradalor.uicomponents.R;

/**
 * List Item view for showing a checkable ImageView, TextView and 2 subtitle view
 */
public class CheckableImageTitleSubtitleView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, Checkable{

    private AppCompatCheckBox mCheckBox = null;
    private AppCompatImageView mImageView = null;
    private TextView mTvTitle = null;
    private TextView mTvSubTitle1 = null;
    private TextView mTvSubTitle2 = null;
    /**
     * Holds a single relayed listener; setting a new one replaces the old, and null stops
     * relaying.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = null;
    private AppCompatImageView mRightImageView = null;
    /**
     * When true, toggle() does nothing, so a checked row cannot be unchecked by toggling;
     * setChecked still works in this mode.
     */
    private boolean mSingleSelectable = false;
    private TextView mTvSubtitleRight1;

    public CheckableImageTitleSubtitleView(Context context) {
        this(context, null);
    }

    /**
     * The attrs are only passed to the superclass; no custom attributes are read here.
     */
    public CheckableImageTitleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating attaches the layout's children to this row, and it must come before the
        // findViewById calls below.
        inflate(getContext(), R.layout.checkable_image_title_subtitle_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Children cannot take focus, so focus stays on the row as a whole rather than on the
        // checkbox or image.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mCheckBox = findViewById(R.id.check_box);
        mImageView = findViewById(R.id.img_view);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle1 = findViewById(R.id.tv_subtitle1);
        mTvSubtitleRight1 = findViewById(R.id.tv_right_subtitle1);
        mTvSubTitle2 = findViewById(R.id.tv_subtitle2);
        mRightImageView = findViewById(R.id.right_img_view);
        // Taps on the checkbox itself do not change it; the state is driven through the row's
        // setChecked and toggle.
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        // Every change, including ones made by setChecked, toggle and setCheckable-independent
        // code paths, reaches onCheckedChanged below.
        mCheckBox.setOnCheckedChangeListener(this);

    }

    public void setImageMinHeight(int minHeight){
        mImageView.setMinimumHeight(minHeight);
    }

    public void setImageMinWidth(int minWidth){
        mImageView.setMinimumWidth(minWidth);
    }

    public AppCompatImageView getImageView(){
        return mImageView;
    }
    /**
     * The image view is made visible first, in case setImageVisibility hid it earlier.
     */
    public void setImageResource(int resource) {
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageResource(resource);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setVisibility(VISIBLE);
        mImageView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
        // The title also becomes the row's content description, so accessibility services announce
        // the title for the whole row.
        setContentDescription(title);
    }

    public void setTitle(SpannableString title) {
        mTvTitle.setText(title);
        setContentDescription(title);
    }

    public void setTitleStyle(int style){
        // The current typeface family is kept and only its style changes, for example to
        // Typeface.BOLD.
        mTvTitle.setTypeface(mTvTitle.getTypeface(), style);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * Non-empty text shows the subtitle; null or empty text leaves visibility unchanged, so hiding
     * needs setSubTitle1Visibility.
     */
    public void setSubtitle1(String subtitle1) {
        if(subtitle1 != null && !subtitle1.isEmpty()){
            mTvSubTitle1.setVisibility(VISIBLE);
        }
        mTvSubTitle1.setText(subtitle1);
    }

    public void setSubtitle1Size(float sizeSp){
        // The value is applied in pixels (COMPLEX_UNIT_PX), so a caller wanting 14sp on a
        // 3x-density screen passes 42.
        mTvSubTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSp);
    }
    
    public void setSubTitle1MaxLines(int maxLines) {
        mTvSubTitle1.setMaxLines(maxLines);
    }

    public void setSubTitle1Visibility(int visibility){
        mTvSubTitle1.setVisibility(visibility);
    }

    public void setSubTitleRightVisibility(int visibility){
        mTvSubtitleRight1.setVisibility(visibility);
    }

    public void setSubTitle2Visibility(int visibility){
        mTvSubTitle2.setVisibility(visibility);
    }

    public void setSubtitleRight(String subtitleRight) {
        if(subtitleRight != null && !subtitleRight.isEmpty()){
            mTvSubtitleRight1.setVisibility(VISIBLE);
        }
        mTvSubtitleRight1.setText(subtitleRight);
    }
    
    public void setSubTitleRightTextColor(int color) {
        mTvSubtitleRight1.setTextColor(color);
    }

    public void setSubtitle2(String subtitle2) {
        if(subtitle2 != null && !subtitle2.isEmpty()){
            mTvSubTitle2.setVisibility(VISIBLE);
        }
        mTvSubTitle2.setText(subtitle2);
    }

    public void setCheckDrawable(int drawable) {
        mCheckBox.setButtonDrawable(drawable);
    }
    public void setCheckDrawable(Drawable drawable) {
        mCheckBox.setButtonDrawable(drawable);
    }

    public AppCompatCheckBox getCheckable(){
        return mCheckBox;
    }

    public void setCheckable(boolean checkable) {
        // False uses INVISIBLE rather than GONE, so the checkbox keeps its space and the other
        // views do not shift.
        if (checkable) {
            mCheckBox.setVisibility(VISIBLE);
        } else{
            mCheckBox.setVisibility(INVISIBLE);
        }
    }

    public void setCheckableVisibility(int isVisible){
        mCheckBox.setVisibility(isVisible);
    }

    public void setSingleSelection(boolean singleSelectable) {
        this.mSingleSelectable = singleSelectable;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.mCheckedChangeListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setOnImageClickListener(OnClickListener listener){
        mImageView.setOnClickListener(listener);
    }

    public void setSubTitle1ClickListener(OnClickListener listener){
        mTvSubTitle1.setOnClickListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Routed through the checkbox, so a real state change also fires onCheckedChanged and the
        // relayed listener.
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * Sets the alpha value for the title.
     * Value should be from 0.0f (fully transparent) to 1.0f (fully opaque).
     */
    public void setTitleAlpha(float value) {
        mTvTitle.setAlpha(value);
    }

    public void setImageAlpha(float value){
        mImageView.setAlpha(value);
    }

    public void setCheckedEnabled(boolean isEnabled){
        mCheckBox.setEnabled(isEnabled);
    }

    @Override
    public void toggle() {
        // In single-selection mode toggling is ignored, so tapping an already checked row leaves
        // it checked.
        if (!mSingleSelectable) {
            mCheckBox.toggle();
        }
    }

    public void setSubTitle1TextColor(int subTitle1TextColor) {
        mTvSubTitle1.setTextColor(subTitle1TextColor);
    }

    public void setSpannableSubtitle1(SpannableString subtitle1Spannable) {
        // Unlike setSubtitle1, null hides the subtitle with GONE; an empty non-null spannable
        // still shows it.
        if (subtitle1Spannable != null) {
            mTvSubTitle1.setVisibility(View.VISIBLE);
        } else {
            mTvSubTitle1.setVisibility(View.GONE);
        }
        mTvSubTitle1.setText(subtitle1Spannable);
    }

    public void setImageVisibility(int visibility) {
        mImageView.setVisibility(visibility);
    }

    public void setTitleGravity(int gravity){mTvTitle.setGravity(gravity);}

    public void setTitleMaxLines(int noOfLines){mTvTitle.setMaxLines(noOfLines);}

    public void setTitleWeight(float weight) {
        // Weights outside 0 to 1 are ignored. The new params replace the old ones, so margins set
        // in the layout for the title are lost.
        if(weight >= 0 && weight <= 1){
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight);
            mTvTitle.setLayoutParams(params);;
        }
    }

    public void setSubTitle1Weight(float weight) {
        if(weight >= 0 && weight <= 1){
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight);
            mTvSubTitle1.setLayoutParams(params);;
        }
    }

    /**
     * Moves the left image inside the device_list_item_view container: Gravity.LEFT puts it first,
     * Gravity.RIGHT last, and any other value changes nothing.
     */
    public void moveImageView(int whereToMove){
        LinearLayout layoutContainer = findViewById(R.id.device_list_item_view);
        if(layoutContainer == null)
            return;

        // If the image is not a direct child, the index stays 0, which the check below catches.
        int imageViewIndex = 0;
        int whereToInsert = 0;

        for(int i = 0; i < layoutContainer.getChildCount(); i++){
            if(layoutContainer.getChildAt(i).equals(mImageView)){
                imageViewIndex = i;
            }
        }

        switch(whereToMove){
            case Gravity.LEFT:
                whereToInsert = 0;
                break;
            case Gravity.RIGHT:
                // The index is taken before removal; after the image is removed the count drops by
                // one, so this index is the end. With 4 children and the image at 0, whereToInsert
                // is 3, and after removal inserting at 3 appends it.
                whereToInsert = layoutContainer.getChildCount() - 1;
                break;
            default:
                return;
        }

        // The check stops a different view at index 0 from being removed when the image was not
        // found in the loop.
        if(layoutContainer.getChildAt(imageViewIndex).equals(mImageView)){
            if(imageViewIndex != whereToInsert) {
                layoutContainer.removeViewAt(imageViewIndex);
                layoutContainer.addView(mImageView, whereToInsert);
            }
        }
    }

    @Override
    public void setMinimumHeight(int minHeight){
        View containerView = findViewById(R.id.device_list_item_view);
        containerView.setMinimumHeight(minHeight);
    }

    public void setSubtitleDrawables(Drawable left, Drawable right, Drawable top, Drawable bottom){
            // Only the right subtitle gets these drawables, and the framework call takes them in
            // left, top, right, bottom order.
            mTvSubtitleRight1.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setSubtitleDrawablePadding(int padding){
        mTvSubtitleRight1.setCompoundDrawablePadding(padding);
    }

    public TextView getSubtitleRightView() {
        return mTvSubtitleRight1;
    }

    public void setSubtitleRightVisibility(int visiblity) {
        mTvSubtitleRight1.setVisibility(visiblity);
    }

    public void setRightImageDrawable(Drawable drawable) {
        // Guarded because findViewById returns null when the inflated layout lacks right_img_view.
        if(mRightImageView != null){
            // A null drawable hides the right image with GONE, so it takes no space.
            if(drawable == null){
                mRightImageView.setVisibility(View.GONE);
            }else {
                mRightImageView.setVisibility(View.VISIBLE);
            }
            mRightImageView.setImageDrawable(drawable);
        }
    }

    public void setOnRightImageClickListener(OnClickListener listener) {
        if(mRightImageView != null){
            mRightImageView.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the container's layout params with full width, content height and the given margins
     * in pixels.
     */
    public void setContainerMargin(int left, int top, int right, int bottom) {
        LinearLayout layoutContainer = findViewById(R.id.device_list_item_view);
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        layoutContainer.setLayoutParams(lp);
    }
}
