package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A popover: a panel holding a content view (the controls of a zone or a keypad) that is shown
 * over a view group, at a given place. A tap outside the panel, or on its cross icon when it has
 * one, dismisses it. A delegate hears when the popover appears and is dismissed.
 * Made with {@link PopoverBuilder}.
 */
public class PopoverView extends FrameLayout {

    /** Length of the fade in and out, in milliseconds. */
    private static final long ANIMATION_DURATION = 200;

    /**
     * Hears the popover's life: the content view of a popover is usually its delegate.
     */
    public interface PopoverViewDelegate {
        /**
         * Called before the popover is shown.
         *
         * @return false to keep the popover from being shown.
         */
        boolean popoverViewWillAppear(PopoverView popoverView);

        /**
         * Called before the popover is taken away.
         */
        void popoverViewWillDismiss(PopoverView popoverView);

        /**
         * Asks the content to show the current state again.
         */
        void refreshPopover();
    }

    private final FrameLayout mPanel;
    private Point mContentSize;
    private PopoverViewDelegate mDelegate;
    /**
     * This guards against showing twice and dismissing twice. It is true from show until a dismiss
     * starts.
     */
    private boolean mVisible;

    private PopoverView(final Context context, final View contentView, final Drawable background,
                        final Point contentSize, final boolean showCrossIcon) {
        super(context);
        mContentSize = contentSize;

        mPanel = new FrameLayout(context);
        mPanel.setBackground(background);
        // Touches on the panel stay in the panel; only those outside it dismiss the popover.
        mPanel.setClickable(true);
        // The content fills the panel, whose size is set in showPopoverFromRectInViewGroup.
        mPanel.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showCrossIcon) {
            final ImageButton crossIcon = new ImageButton(context);
            crossIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            crossIcon.setBackground(null);
            crossIcon.setOnClickListener(v -> dismissPopoverWithAnimation(true));
            mPanel.addView(crossIcon, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        addView(mPanel);
    }

    public void setDelegate(final PopoverViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * @return the size wanted for the content, in pixels, or null when none was given.
     */
    public Point getEnclosedViewContentSize() {
        return mContentSize;
    }

    public void setContentSizeForViewInPopover(final Point contentSize) {
        mContentSize = contentSize;
    }

    /**
     * @return true from the time the popover is shown until it starts being dismissed.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Shows the popover over the view group, with its panel at the given place.
     *
     * @param activity  the activity that shows the popover
     * @param viewGroup the view group that the popover covers
     * @param rect      where the panel goes, in the view group's coordinates
     * @param arrowDirections which sides of the panel may point at the rect; this popover draws no
     *                  arrow, so the panel always fills the rect
     * @param animated  true to fade the popover in
     */
    public void showPopoverFromRectInViewGroup(final Activity activity, final ViewGroup viewGroup,
                                               final Rect rect, final int arrowDirections,
                                               final boolean animated) {
        // A show while the popover is already visible is ignored. The rect must not be null.
        if (activity == null || activity.isFinishing() || viewGroup == null || mVisible) {
            return;
        }
        // The delegate can refuse, and then nothing is changed.
        if (mDelegate != null && !mDelegate.popoverViewWillAppear(this)) {
            return;
        }

        // The panel takes exactly the rect's size and place; arrowDirections is not used.
        final FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
        panelParams.leftMargin = rect.left;
        panelParams.topMargin = rect.top;
        panelParams.gravity = Gravity.TOP | Gravity.START;
        mPanel.setLayoutParams(panelParams);

        // This stops a fade-out that is still running, whose end action would otherwise remove the
        // popover just shown. The alpha is reset so the popover is fully opaque.
        animate().cancel();
        setAlpha(1f);
        // A popover still attached, for example during a fade-out or in another group, is taken
        // off first, since addView fails for a view that already has a parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The popover covers the whole group so that touches outside the panel reach onTouchEvent
        // here.
        viewGroup.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is set before the fade-in, so a dismiss during the fade-in works.
        mVisible = true;

        if (animated) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * Takes the popover away, after telling the delegate.
     *
     * @param animated true to fade the popover out first
     */
    public void dismissPopoverWithAnimation(final boolean animated) {
        if (!mVisible) {
            return;
        }
        // Cleared first, so a second dismiss, such as a tap during the fade-out, does nothing and
        // the delegate hears only once.
        mVisible = false;
        if (mDelegate != null) {
            mDelegate.popoverViewWillDismiss(this);
        }
        if (animated) {
            // The popover is removed only when the fade ends; until then it still catches every
            // touch.
            animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(this::removeFromParent).start();
        } else {
            removeFromParent();
        }
    }

    /**
     * Asks the content to show the current state again.
     */
    public void refreshPopover() {
        if (mDelegate != null) {
            mDelegate.refreshPopover();
        }
    }

    private void removeFromParent() {
        // The reset lets the same popover be shown again fully opaque.
        animate().cancel();
        setAlpha(1f);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * A touch outside the panel dismisses the popover; the touch is consumed so that nothing under
     * the popover gets it.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only the lift of the finger dismisses, so a drag that ends inside the panel keeps the
        // popover.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final Rect panelBounds = new Rect();
            // The hit rect is in this view's coordinates, the same as the event's.
            mPanel.getHitRect(panelBounds);
            if (!panelBounds.contains((int) event.getX(), (int) event.getY())) {
                dismissPopoverWithAnimation(true);
            }
        }
        // Returning true for every event, including the down, makes the later up arrive here and
        // keeps touches from the views underneath.
        return true;
    }

    /**
     * Builds a PopoverView around a content view.
     */
    public static class PopoverBuilder {
        private boolean mShowCrossIcon = false;
        private Drawable mBackground;
        private Point mContentSize;

        /**
         * @param showCrossIcon true to show a cross icon that closes the popover (for a popover that
         *                      covers the whole screen and so has no outside to tap)
         */
        public PopoverBuilder shouldShowCrossIcon(final boolean showCrossIcon) {
            mShowCrossIcon = showCrossIcon;
            return this;
        }

        public PopoverBuilder setBackground(final Drawable background) {
            mBackground = background;
            return this;
        }

        /**
         * @param contentSize the size wanted for the content, in pixels
         */
        public PopoverBuilder setContentSize(final Point contentSize) {
            mContentSize = contentSize;
            return this;
        }

        public PopoverView build(final Context context, final View contentView) {
            return new PopoverView(context, contentView, mBackground, mContentSize, mShowCrossIcon);
        }
    }
}
