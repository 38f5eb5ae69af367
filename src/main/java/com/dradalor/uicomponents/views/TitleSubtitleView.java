/*
 * Builds a list-row widget by inflating a fixed layout into itself, caching its child views once
 * at construction, and forwarding each public setter to one of those children. Subtitles switch to
 * visible whenever non-empty text is set, but text changes never hide them again. Images and the
 * subtitle icon are tinted with the theme's colorPrimary, which is read from the Activity found by
 * unwrapping the view's context. Disabling the row fades only its three text views.
 */
package com.dradalor.uicomponents.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * A row View showing a title, two optional subtitles, optional left and right images
 * and top and bottom dividers.
 */
public class TitleSubtitleView extends LinearLayout {

    /**
     * These are looked up once in initView from the inflated layout. Every setter below
     * dereferences them, so they must not be used before the constructor finishes.
     */
    private ViewGroup mTopLevelContainer = null;
    private LinearLayout mTextContainer = null;
    private TextView mTvTitle = null;
    private TextView mTvSubTitle1 = null;
    private TextView mTvSubTitle2 = null;
    private View mVDivider = null;
    private View mVDividerTop = null;
    private AppCompatImageView mRightImageView = null;
    private AppCompatImageView mLeftImageView = null;

    /**
     * Delegates to the two-argument constructor, so the layout is inflated and the children are
     * found exactly once per instance.
     */
    public TitleSubtitleView(Context context) {
        this(context, null);
    }


    public TitleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // Passing this as root attaches the layout's views as children of this LinearLayout. That
        // must happen before the findViewById calls below, or they would return null.
        inflate(context, R.layout.title_subtitle_view, this);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTopLevelContainer = findViewById(R.id.top_level_container);
        mTextContainer = findViewById(R.id.text_container);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle1 = findViewById(R.id.tv_subtitle1);
        mTvSubTitle2 = findViewById(R.id.tv_subtitle2);
        mRightImageView = findViewById(R.id.right_img_view);
        mVDivider = findViewById(R.id.view_divider);
        mVDividerTop = findViewById(R.id.view_divider_top);
        mLeftImageView = findViewById(R.id.left_img_view);

        // Children such as the clickable subtitle and images cannot take focus, so focus traversal
        // never moves into them.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setContainerPadding(int left, int top, int right, int bottom) {
        mTextContainer.setPadding(left, top, right, bottom);
    }

    public void setContainerLayoutParams(LinearLayout.LayoutParams params) {
        mTextContainer.setLayoutParams(params);
    }

    public void setTopLevelLinearLayoutParams(LinearLayout.LayoutParams params) {
        mTopLevelContainer.setLayoutParams(params);
    }

    public void setSubTitle1LayoutParams(LinearLayout.LayoutParams params) {
        mTvSubTitle1.setLayoutParams(params);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int stringResId) {
        mTvTitle.setText(stringResId);
    }

    /**
     * Non-empty text forces the subtitle visible. Null or empty text only clears it and leaves
     * visibility unchanged, so setSubtitle1("") after setSubtitle1("A") leaves a visible but blank
     * subtitle. Call setSubtitle1Visibility(GONE) to hide it.
     */
    public void setSubtitle1(String subtitle) {
        mTvSubTitle1.setText(subtitle);
        if (subtitle != null && !subtitle.isEmpty()) {
            setSubtitle1Visibility(VISIBLE);
        }
    }

    /**
     * Resolves the string resource first, then follows the String path, so the same visibility
     * rule applies.
     */
    public void setSubtitle1(int text) {
        setSubtitle1(getContext().getString(text));
    }

    public String getSubtitle1Text() {
        return (String) mTvSubTitle1.getText();
    }


    public void setSubtitle1Visibility(int visibility){
        mTvSubTitle1.setVisibility(visibility);
    }


    public void setSubtitle2(String subtitle) {
        mTvSubTitle2.setText(subtitle);
        if (subtitle != null && !subtitle.isEmpty()) {
            setSubtitle2Visibility(VISIBLE);
        }
    }

    public void setSubtitle2Visibility(int visibility) {
        mTvSubTitle2.setVisibility(visibility);
    }

    public void setTitleTypeface(Typeface typeface) {
        mTvTitle.setTypeface(typeface);
    }

    public void setSubtitle1Typeface(Typeface typeface) {
        mTvSubTitle1.setTypeface(typeface);
    }

    public void setSubtitle2Typeface(Typeface typeface) {
        mTvSubTitle2.setTypeface(typeface);
    }

    /**
     * The int goes straight to TextView.setTextColor, which reads it as a packed ARGB color rather
     * than a resource id, so resolve a color resource to its value before calling.
     */
    public void setTitleTextColor(int colorResId) {
        mTvTitle.setTextColor(colorResId);
    }

    public void setSubTitle1TextColor(int colorResId) {
        mTvSubTitle1.setTextColor(colorResId);
    }

    public int getSubtitle1TextColor() {
        return mTvSubTitle1.getCurrentTextColor();
    }

    public void setSubTitle2TextColor(int colorResId) {
        mTvSubTitle2.setTextColor(colorResId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setEnabled(enabled, enabled);
    }

    /**
     * super.setEnabled changes only this view's enabled state, not its children's. The visual cue
     * is alpha on the three text views: 1f when colorEnabled is true and 0.5f otherwise. For
     * example, setEnabled(false, true) disables the row while keeping full-strength text. Images
     * are not faded.
     */
    public void setEnabled(boolean enabled, boolean colorEnabled) {
        super.setEnabled(enabled);
        float alpha = (colorEnabled) ? 1f : 0.5f;

        mTvTitle.setAlpha(alpha);
        mTvSubTitle1.setAlpha(alpha);
        mTvSubTitle2.setAlpha(alpha);
    }

    /**
     * Looks up the same view_divider child that mVDivider already holds, so this and
     * setViewDividerVisibility act on one view.
     */
    public void setDividerVisibility(int visibility) {
        findViewById(R.id.view_divider).setVisibility(visibility);
    }

    public void setSubTitle1MaxLines(int maxLines) {
        mTvSubTitle1.setMaxLines(maxLines);
    }

    public void setTitleMaxLines(int maxLines) {
        mTvTitle.setMaxLines(maxLines);
    }

    public void setSubTitle2MaxLines(int maxLines) {
        mTvSubTitle2.setMaxLines(maxLines);
    }

    /**
     * The size is taken in raw pixels (COMPLEX_UNIT_PX), so 16f means 16 px, not 16 sp; pass a
     * value from getDimensionPixelSize or similar. The two subtitle size setters below use the
     * same unit.
     */
    public void setTitleSize(float size) {
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSubTitle1Size(float size) {
        mTvSubTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSubTitle2Size(float size) {
        mTvSubTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleGravity(int gravity){
        mTvTitle.setGravity(gravity);
    }

    public void setSubTitle1Gravity(int gravity){
        mTvSubTitle1.setGravity(gravity);
    }

    public void setViewDividerVisibility(int visibility) {
        mVDivider.setVisibility(visibility);
    }
    public void setViewDividerTopVisibility(int visibility) {
        mVDividerTop.setVisibility(visibility);
    }

    public void setViewDividerTopLayoutParams(LinearLayout.LayoutParams params) {
        mVDividerTop.setLayoutParams(params);
    }

    public void setLeftImageDrawable(Drawable drawable) {
        // The Activity is found by unwrapping the context, for example a ContextThemeWrapper;
        // the image is tinted with the theme's colorPrimary and always shown.
        mLeftImageView.setImageDrawable(ViewUtils.sourceInWithColor(drawable, ViewUtils.getColorFromAttributes(findActivity(), R.attr.colorPrimary)));
        mLeftImageView.setVisibility(VISIBLE);
    }

    /**
     * Tinted and shown like the left image; setRightImageVisibility can hide it again.
     */
    public void setRightImageDrawable(Drawable drawable) {
        mRightImageView.setImageDrawable(ViewUtils.sourceInWithColor(drawable, ViewUtils.getColorFromAttributes(findActivity(), R.attr.colorPrimary)));
        mRightImageView.setVisibility(VISIBLE);
    }

    /**
     * setCompoundDrawables uses the drawable's current bounds, so the tinted drawable appears only
     * if it has bounds set. Both branches replace all four compound slots, so any left, top or
     * bottom drawable on this subtitle is cleared; null removes the icon.
     */
    public void setSubtitle1RightIconDrawable(Drawable iconDrawable) {
        if (iconDrawable != null) {
            mTvSubTitle1.setCompoundDrawables(null, null, ViewUtils.sourceInWithColor(iconDrawable, ViewUtils.getColorFromAttributes(findActivity(), R.attr.colorPrimary)), null);
        } else {
            mTvSubTitle1.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setOnRightImageClickListener(OnClickListener clickListener) {
        mRightImageView.setOnClickListener(clickListener);
    }

    public void setSubTitle1ClickListener(OnClickListener clickListener) {
        mTvSubTitle1.setOnClickListener(clickListener);
    }

    /**
     * Only the top-level container gets this listener. A subtitle made clickable through
     * setSubTitle1ClickListener consumes its own taps instead.
     */
    public void setTopLevelContainerClickListener(OnClickListener clickListener) {
        mTopLevelContainer.setOnClickListener(clickListener);
    }

    public void setRightImageVisibility(int visibility) {
        mRightImageView.setVisibility(visibility);
    }

    /**
     * Unwraps getBaseContext one level at a time. For example, a ContextThemeWrapper around an
     * Activity stops after one step and returns the Activity. If the chain ends at a context that
     * is neither a wrapper nor an Activity, the cast throws ClassCastException.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

}
