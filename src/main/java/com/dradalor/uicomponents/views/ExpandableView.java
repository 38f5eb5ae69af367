package com.dradalor.uicomponents.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.listeners.OnCustomGroupClickListener;
import com.dradalor.uicomponents.listeners.OnViewExpandCollapseListener;
import com.dradalor.uicomponents.utils.ExpandCollapseAnimation;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * Custom View having group view at top on which user can click and child view. Group view
 * will have option to show/hide child view.
 */
public class ExpandableView extends LinearLayout implements View.OnClickListener {

    /**
     * Milliseconds.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 200;
    private FrameLayout mGroupView;
    private LinearLayout mChildView;
    private LinearLayout mIconsLayout;
    private View mGroupViewContainer;
    private boolean mExpanded;
    private Drawable mDrawableIconExpanded = null;
    private Drawable mDrawableIconCollapsed = null;
    private long mAnimDurationInMillis = DEFAULT_ANIMATION_DURATION;
    private int mGroupPosition = 0;
    private OnCustomGroupClickListener mGroupClickListener;
    /**
     * Public as well as settable; toggle reads it on every expand or collapse.
     */
    public OnViewExpandCollapseListener mExpandCollapseListener;
    private boolean mAnimEnabled = true;
    private ImageView mImgIndicator;
    private ImageView mImgMenu;
    private ProgressBar mSpinner;
    private FrameLayout mMenuLayout;
    private View mMenuDivider;
    private int mIndicatorColor;
    private int mMenuColor;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Initialising all the views
     */
    private void initView() {
        inflate(getContext(), R.layout.expandable_view, this);

        mGroupView = findViewById(R.id.exp_group_view);
        mChildView = findViewById(R.id.exp_child_view);
        mIconsLayout = findViewById(R.id.icons_layout);
        mMenuLayout = findViewById(R.id.menu_layout);
        mImgIndicator = findViewById(R.id.img_right_indicator);
        mImgMenu = findViewById(R.id.img_menu);
        mMenuDivider = findViewById(R.id.menu_divider);
        mGroupViewContainer = findViewById(R.id.group_view_container);
        mSpinner = findViewById(R.id.progress_bar);
        mDrawableIconExpanded = ContextCompat.getDrawable(getContext(), R.drawable.ic_expanded);
        mDrawableIconCollapsed = ContextCompat.getDrawable(getContext(), R.drawable.ic_collapsed);

        //Set the default indicator and menu color
        setIndicatorColor(getThemeColor(R.attr.colorPrimary));
        // Colors are set before any icon is assigned, so tinting applies to the layout's default
        // drawables; later setIndicatorIcon calls reuse this stored color.
        setMenuIconColor(getThemeColor(R.attr.colorPrimary));

        //Show/hide the menu layout on click of the menu icon
        mImgMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuOpen(mMenuLayout.getVisibility() != VISIBLE);
            }
        });

        // A common click listener for both indicator and group view
        mGroupViewContainer.setOnClickListener(this);

        // mExpanded is still false here, so this hides the child view and shows the collapsed icon
        // without animation.
        toggle(); //Calling by default to set the initial indicator icon and child visibility
    }

    /**
     * Resolves a color attribute from the theme of this view's context.
     */
    private int getThemeColor(int attr) {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Set custom view to the group
     *
     * @param customGroupView View
     */
    public void setGroupView(View customGroupView) {
        // Adds without clearing, so a second call stacks views; getGroupView and onClick only ever
        // use the first child.
        this.mGroupView.addView(customGroupView);
    }

    /**
     * Set group view background color
     *
     * @param backgroundColor color
     */
    public void setGroupBackgroundColor(int backgroundColor) {
        mGroupViewContainer.setBackgroundColor(backgroundColor);
    }

    /**
     * Set custom view to the Child
     *
     * @param customChildView View
     */
    public void setChildView(View customChildView) {
        this.mChildView.addView(customChildView);
    }

    /**
     * Reset child view
     */
    public void resetChildView() {
        this.mChildView.removeAllViews();
    }

    /**
     * Set the id to the child view
     */
    public void setChildContainerId(int id) {
        // Does nothing when no child view has been added.
        if (this.mChildView.getChildCount() > 0) {
            this.mChildView.getChildAt(0).setId(id);
        }
    }

    /**
     * Show indicator for the group view
     *
     * @param isEnabled indicator visibility
     */
    public void setIndicatorEnabled(boolean isEnabled) {
        if (!isEnabled) {
            mImgIndicator.setVisibility(GONE);
        } else {
            mImgIndicator.setVisibility(VISIBLE);
        }
    }

    /**
     * Set indicator color
     *
     * @param indicatorColor color
     */
    public void setIndicatorColor(int indicatorColor) {
        this.mIndicatorColor = indicatorColor;
        // Re-tints whatever drawable is already shown; a null drawable is passed on as is.
        mImgIndicator.setImageDrawable(ViewUtils.sourceInWithColor(mImgIndicator.getDrawable(), mIndicatorColor));
    }

    /**
     * Set indicator icon
     */
    public void setIndicatorIcon(Drawable indicatorIcon) {
        mImgIndicator.setImageDrawable(ViewUtils.sourceInWithColor(indicatorIcon, mIndicatorColor));
    }

    /**
     * Set indicator icon and color
     *
     * @param indicatorIcon  resource
     * @param iconIndicColor color
     */
    public void setIndicatorIconAndColor(Drawable indicatorIcon, int iconIndicColor) {
        this.mIndicatorColor = iconIndicColor;
        mImgIndicator.setImageDrawable(ViewUtils.sourceInWithColor(indicatorIcon, mIndicatorColor));
    }

    /**
     * Set option menu icon
     */
    public void setMenuIcon(Drawable menuIcon) {
        mImgMenu.setImageDrawable(ViewUtils.sourceInWithColor(menuIcon, mMenuColor));
    }

    /**
     * Show/hide options menu icon
     *
     * @param isEnabled menu visibility
     */
    public void showOptionsMenu(boolean isEnabled) {
        if (!isEnabled) {
            mImgMenu.setVisibility(GONE);
            mMenuDivider.setVisibility(GONE);
        } else {
            mImgMenu.setVisibility(VISIBLE);
            mMenuDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Show/Hide the menu layout programmatically
     */
    public void setMenuOpen(boolean isOpen) {
        if (isOpen) {
            mMenuLayout.setVisibility(VISIBLE);
        } else {
            mMenuLayout.setVisibility(GONE);
        }
    }

    /**
     * Set option menu icon color
     *
     * @param menuIconColor color
     */
    public void setMenuIconColor(int menuIconColor) {
        this.mMenuColor = menuIconColor;
        mImgMenu.setImageDrawable(ViewUtils.sourceInWithColor(mImgMenu.getDrawable(), mMenuColor));

    }

    /**
     * Set option menu icon and color
     *
     * @param menuIcon      resource
     * @param menuIconColor color
     */
    public void setMenuIconAndColor(Drawable menuIcon, int menuIconColor) {
        this.mMenuColor = menuIconColor;
        mImgMenu.setImageDrawable(ViewUtils.sourceInWithColor(menuIcon, menuIconColor));
    }

    /**
     * Set menu layout
     *
     * @param menuLayout :  View
     */
    public void setMenuLayout(View menuLayout) {
        this.resetMenuLayout();
        this.mMenuLayout.addView(menuLayout);
    }

    // Reset the menu layout
    public void resetMenuLayout() {
        this.mMenuLayout.removeAllViews();
    }

    /**
     * Set Padding of GroupViewContainer
     */
    public void setGroupViewContainerPadding(int left, int top, int right, int bottom) {
        this.mGroupViewContainer.setPadding(left, top, right, bottom);
    }

    /**
     * Item click listener which internally expands / collapses the child view.
     * By default it toggles the child view; when a group click listener is set,
     * the child view is toggled only if the listener returns true.
     */
    @Override
    public void onClick(View v) {

        boolean shouldToggle = true; // returns true, by default
        if (mGroupClickListener != null) {
            // The listener receives the first group child, which is null if no group view was set;
            // returning false cancels the toggle.
            shouldToggle = mGroupClickListener.onGroupClick(this, mGroupView.getChildAt(0), mGroupPosition);
        }

        if (shouldToggle) {
            // The flag flips before the animation starts, so isExpanded reports the target state
            // while animating.
            mExpanded = !mExpanded;
            expandCollapse();
        }
    }

    /**
     * Set View animation enabled
     */
    public void setAnimationEnabled(boolean isEnabled) {
        this.mAnimEnabled = isEnabled;
    }

    /**
     * View expand collapse animation duration
     */
    public void setAnimationDuration(long animationDurationInMillis) {
        this.mAnimDurationInMillis = animationDurationInMillis;
    }

    private void expandCollapse() {
        if (mAnimEnabled) {
            // With animation, visibility and the indicator only update in onAnimationEnd; calls
            // during the animation see the new flag but the old visibility.
            Animation a = new ExpandCollapseAnimation(mChildView, mExpanded);
            a.setDuration(mAnimDurationInMillis);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    toggle();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Purposefully empty
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // Purposefully empty
                }
            });
            mChildView.startAnimation(a);
        } else {
            toggle();
        }
    }

    /**
     * @return true when child view is expanded
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * No-op when already expanded, so repeated calls never restart the animation.
     */
    public void expandGroup() {
        if (!isExpanded()) {
            mExpanded = true;
            expandCollapse();
        }
    }

    public void collapseGroup() {
        if (isExpanded()) {
            mExpanded = false;
            expandCollapse();
        }
    }

    /**
     * Displays a progress spinner in place of the indicator
     */
    public void showProgressBar() {
        mImgIndicator.setVisibility(GONE);
        mSpinner.setVisibility(VISIBLE);
    }

    /**
     * Hides the progress bar and displays the indicator in its place
     */
    public void hideProgressBar() {
        mImgIndicator.setVisibility(VISIBLE);
        mSpinner.setVisibility(GONE);
    }

    /**
     * Applies mExpanded to child visibility and the indicator; it does not flip the flag despite
     * its name.
     */
    private void toggle() {
        Drawable drawable;
        if (mExpanded) {
            drawable = mDrawableIconExpanded;
            mChildView.setVisibility(VISIBLE);
            recomputeViewAttributes(mChildView);
        } else {
            drawable = mDrawableIconCollapsed;
            mChildView.setVisibility(GONE);
        }
        setIndicatorIcon(drawable);
        if (mExpandCollapseListener != null) {
            // The listener fires once, after the next layout pass, so the callback sees the
            // child's final size; the observer removes itself.
            mChildView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mExpandCollapseListener.onChange(ExpandableView.this);
                            mChildView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );
        }
    }

    public void setOnGroupClickListener(OnCustomGroupClickListener listener) {
        this.mGroupClickListener = listener;
    }

    public void setOnExpandCollapseListener(OnViewExpandCollapseListener listener) {
        this.mExpandCollapseListener = listener;
    }

    public void setPosition(int pos) {
        this.mGroupPosition = pos;
    }

    /**
     * @return position of the view
     */
    public int getPosition() {
        return this.mGroupPosition;
    }

    /**
     * Group view
     */
    public View getGroupView() {
        return this.mGroupView.getChildAt(0);
    }

    /**
     * Child view
     */
    public View getChildView() {
        // With two or more children the second is returned; any further children are ignored.
        if (this.mChildView.getChildCount() > 1) {
            // Second item is the child view
            return this.mChildView.getChildAt(1);
        } else {
            // Consider first item as the child view
            if (this.mChildView.getChildCount() > 0) {
                return this.mChildView.getChildAt(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Set divider visibility
     */
    public void setGroupChildDividerVisibility(boolean visibility) {
        if (visibility) {
            findViewById(R.id.group_child_view_divider).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.group_child_view_divider).setVisibility(GONE);
        }
    }

    /**
     * Set bottom divider visibility
     */
    public void setDividerVisibility(boolean visibility) {
        if (visibility) {
            findViewById(R.id.bottom_view_divider).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.bottom_view_divider).setVisibility(GONE);
        }
    }

    /**
     * Set bottom divider drawable
     */
    public void setDivider(Drawable divider) {
        findViewById(R.id.bottom_view_divider).setBackground(divider);
    }

    /**
     * Set margin to the right side icons
     */
    public void setIconLayoutMargin(int left, int up, int right, int bottom) {
        // Casts to RelativeLayout params, so the icons layout must sit in a RelativeLayout.
        // Margins are changed in place with no requestLayout, so they show on the next layout
        // pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIconsLayout.getLayoutParams();
        params.setMargins(left, up, right, bottom);
    }

}
