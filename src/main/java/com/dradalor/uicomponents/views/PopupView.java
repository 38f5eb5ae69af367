/*
 * Shows a PopupWindow either centered or beside a clicked view, and adds this FrameLayout as a
 * full-size overlay in a caller-supplied parent so an arrow image can be drawn from the popup to
 * the clicked view. Each show call attaches the overlay and opens the window. For side or
 * top/bottom placement, the window is first dropped under the clicked view so its content gets
 * measured. A one-shot layout listener then picks the side with more room, moves and clamps the
 * window, and positions the arrow. Every dismissal, whether through dismiss() or by the window
 * itself, reaches onDismiss, which clears the arrow and detaches the overlay from the stored
 * parent.
 */
package com.dradalor.uicomponents.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Objects;

/**
 * This class helps show the custom popups
 */
public class PopupView extends FrameLayout implements PopupWindow.OnDismissListener {
    /**
     * Gap in pixels kept between the popup and the screen edges; it is also subtracted from the
     * free space when the popup's width or height is clamped.
     */
    static final int OFFSET = 10;

    /**
     * The up and right images also supply the arrow sizes used during placement; which image of
     * each pair is shown depends on the side the popup lands on.
     */
    private static final int DEFAULT_POPOVER_ARROW_LEFT_DRAWABLE = R.drawable.home_image_leftarrowpopover;
    private static final int DEFAULT_POPOVER_ARROW_RIGHT_DRAWABLE = R.drawable.home_image_rightarrowpopover;
    private static final int DEFAULT_POPOVER_ARROW_UP_DRAWABLE = R.drawable.home_image_uparrowpopover;
    private static final int DEFAULT_POPOVER_ARROW_DOWN_DRAWABLE = R.drawable.home_image_downarrowpopover;

    /**
     * Parent that the overlay was added to by the last show call; onDismiss removes this view from
     * it.
     */
    private ViewGroup mParent = null;
    /**
     * One arrow view is reused across shows: addArrow adds it to this overlay when needed, and
     * removeAllViews in onDismiss detaches it again.
     */
    private final ImageView mImgArrow;
    private final PopupWindow mPopupWindow;
    private PopupWindow.OnDismissListener mOnDismissListener = null;

    public PopupView(Context context) {
        this(context, null);
    }

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context is cast to Activity here and in later methods, so this view can only be
        // created with an Activity context.
        setBackgroundColor(ViewUtils.getColorFromAttributes((Activity) context, R.attr.popoverBackgroundColor));
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter));

        mImgArrow = new ImageView(getContext());
        mPopupWindow = new PopupWindow(getContext());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This view receives the window's dismissal through onDismiss, which tears the overlay
        // down.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(this);
    }

    public void setContentSize(final Size size) {
        mPopupWindow.setHeight(size.getHeight());
        mPopupWindow.setWidth(size.getWidth());
    }

    public void setContentSize(int width, int height) {
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * Re-applies the window's stored width and height, so sizes set through setContentSize take
     * effect on a window that is already showing.
     */
    public void update() {
        mPopupWindow.update(mPopupWindow.getWidth(), mPopupWindow.getHeight());
    }

    /**
     * This method displays popup on center of the screen
     */
    public void showPopupCentered(final View contentView, ViewGroup parentView) {
        // Stored so onDismiss can detach the overlay. The overlay is added at full size even
        // though this mode draws no arrow.
        mParent = parentView;
        parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        mPopupWindow.setContentView(contentView);
        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindow.setElevation(5.0f);
        }
        // Gravity.CENTER with zero offsets centers the popup in the window.
        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * This method calculates required information and calls appropriate method to display this popup on
     * left or right side of the view
     */
    public void showPopupOnSides(final View contentView, final View clickedView, ViewGroup parentView) {
        showPopup(contentView, clickedView, parentView, false);
    }

    /**
     * This method calculates required information and calls appropriate method to display this popup on
     * top or bottom of the view
     */
    public void showPopupOnTopBottom(final View contentView, final View clickedView, ViewGroup parentView) {
        showPopup(contentView, clickedView, parentView, true);
    }

    /**
     * This method can calculate the required position of popup window and adds arrow image pointing towards
     * clicked view.
     */
    private void showPopup(final View contentView, final View clickedView, ViewGroup parentView, final boolean topBottom) {
        // Same overlay setup as the centered case. The parent's window position is captured so the
        // static placement methods can turn window coordinates into parent-relative ones.
        mParent = parentView;
        parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int[] locationParams = new int[2];
        parentView.getLocationInWindow(locationParams);
        Point pointOfParent = new Point(locationParams[0], locationParams[1]);

        mPopupWindow.setContentView(contentView);
        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindow.setElevation(5.0f);
        }
        // getting x and y values of view that was clicked
        int[] location = new int[2];
        // Window coordinates of the clicked view; the placement method converts them in place to
        // parent-relative values.
        clickedView.getLocationInWindow(location);

        // deriving arrow height

        int arrowHeight = Objects.requireNonNull(ContextCompat.getDrawable(getContext(), DEFAULT_POPOVER_ARROW_UP_DRAWABLE)).getIntrinsicHeight();
        // The drop-down below uses the up arrow's height as its vertical offset. That first
        // position is provisional and only serves to get the content view laid out and measured.
        final Point pointOfViewClicked = new Point(location[0], location[1]);

        // show popupWindow under clicked view just to get the content view populated
        mPopupWindow.showAsDropDown(clickedView, 0, arrowHeight);

        // listening for global layout event to get the size of contentView
        // Only with the PopupWindow's content view size we can decide on its position.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Point arrowPosition;
                int arrowRes;
                // This runs after the content has a real size, so these are the measured pixel
                // sizes of the content, the screen and the clicked view.
                Size contentSize = new Size(contentView.getWidth(), contentView.getHeight());
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Screen size from the display metrics bounds the gap calculations.
                Size windowSize = new Size(metrics.widthPixels, metrics.heightPixels);
                final Size clickedSize = new Size(clickedView.getWidth(), clickedView.getHeight());
                if (topBottom) {
                    Drawable arrowUpDrawable = ContextCompat.getDrawable(getContext(), DEFAULT_POPOVER_ARROW_UP_DRAWABLE);
                    int arrowHeight = Objects.requireNonNull(arrowUpDrawable).getIntrinsicHeight();
                    int arrowWidth = arrowUpDrawable.getIntrinsicWidth();
                    arrowPosition = showPopupAtTopOrBottomPosition(mPopupWindow, pointOfViewClicked, pointOfParent, windowSize, clickedSize, new Size(arrowWidth, arrowHeight), contentSize);
                    arrowRes = DEFAULT_POPOVER_ARROW_UP_DRAWABLE;
                    // The placement method made pointOfViewClicked parent-relative in place, and
                    // the arrow point is parent-relative too, so like values are compared. An
                    // arrow above the view means the popup sits above it and the arrow must point
                    // down. Example: clicked y 1500 with arrow height 30 gives arrow y 1470, so
                    // the down arrow is used.
                    if (arrowPosition.y < pointOfViewClicked.y) {
                        arrowRes = DEFAULT_POPOVER_ARROW_DOWN_DRAWABLE;
                    }
                } else {
                    Drawable arrowRightDrawable = ContextCompat.getDrawable(getContext(), DEFAULT_POPOVER_ARROW_RIGHT_DRAWABLE);
                    int arrowHeight = Objects.requireNonNull(arrowRightDrawable).getIntrinsicHeight();
                    int arrowWidth = arrowRightDrawable.getIntrinsicWidth();
                    arrowPosition = showPopupAtLeftOrRightPosition(mPopupWindow, pointOfViewClicked, pointOfParent, windowSize, clickedSize, new Size(arrowWidth, arrowHeight), contentSize);
                    arrowRes = DEFAULT_POPOVER_ARROW_LEFT_DRAWABLE;
                    // An arrow left of the view means the popup was placed on the left, so the
                    // arrow points right toward the view.
                    if (arrowPosition.x < pointOfViewClicked.x) {
                        arrowRes = DEFAULT_POPOVER_ARROW_RIGHT_DRAWABLE;
                    }
                }
                // The arrow point is parent-relative, which matches the margins inside this
                // full-size overlay. The listener is then removed so placement runs once; a second
                // run would subtract the parent offset from the shared point again.
                addArrow(arrowRes, arrowPosition);

                // once the contentView size is obtained, and its position is decided, we no longer need the listener
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * This method shows the popup view at left/right position of the clicked view
     *
     * @return left corner position to draw arrow
     */

    static Point showPopupAtLeftOrRightPosition(PopupWindow popupWindow, Point pointOfViewClicked, Point pointOfParent, Size sizeOfWindow, Size sizeOfClickedView, Size sizeOfArrow, Size sizeOfPopup) {

        // Mutates the caller's point into parent-relative coordinates; the caller relies on this
        // when choosing the arrow image.
        pointOfViewClicked.x = pointOfViewClicked.x - pointOfParent.x;
        pointOfViewClicked.y = pointOfViewClicked.y - pointOfParent.y;

        Point leftCornerOfPopup = new Point();
        Point leftCornerOfArrow = new Point();

        // Free space on each side of the clicked view. The popup goes left only when the left
        // space is strictly larger; ties go right.
        int rightGap = sizeOfWindow.getWidth() - pointOfViewClicked.x - sizeOfClickedView.getWidth();
        int leftGap = pointOfViewClicked.x;

        int width;
        if (leftGap > rightGap) {
            leftCornerOfArrow.x = pointOfViewClicked.x - sizeOfArrow.getWidth();
            leftCornerOfPopup.x = leftCornerOfArrow.x - sizeOfPopup.getWidth();
            // Width available on the chosen side after the arrow and OFFSET are taken off.
            width = pointOfViewClicked.x - sizeOfArrow.getWidth() - OFFSET;
        } else {
            leftCornerOfArrow.x = pointOfViewClicked.x + sizeOfClickedView.getWidth();
            leftCornerOfPopup.x = leftCornerOfArrow.x + sizeOfArrow.getWidth();
            width = rightGap - sizeOfArrow.getWidth() - OFFSET;
        }
        // Clamps the width to the range from 0 to the content width. Example: screen 1080, view at
        // x 100 with width 200, arrow width 20. The right gap of 780 wins, so the arrow x is 300
        // and the popup x is 320. The available width is 750, which a 400-pixel content width
        // clamps to 400.
        width = Math.max(0, Math.min(sizeOfPopup.getWidth(), width));

        // makes sure that the popup doesn't get clipped
        // vertically by pinning it to the specified offset
        if (pointOfViewClicked.y + (sizeOfClickedView.getHeight() / 2) - (sizeOfPopup.getHeight() / 2) <= 0) {
            // The popup is centered on the view's vertical middle unless its top edge would be at
            // or above 0; then it is pinned OFFSET below the parent's top. Example: view y 50,
            // height 100 and popup height 400 give 50 + 50 - 200 = -100, so the popup is pinned.
            leftCornerOfPopup.y = pointOfParent.y + OFFSET;
        } else if (pointOfViewClicked.y + (sizeOfClickedView.getHeight() / 2) + (sizeOfPopup.getHeight() / 2) + pointOfParent.y >= sizeOfWindow.getHeight()) {
            // If the centered bottom edge, in window coordinates, reaches the screen height, the
            // popup is pinned OFFSET above the screen bottom.
            leftCornerOfPopup.y = sizeOfWindow.getHeight() - sizeOfPopup.getHeight() - OFFSET;
        } else {
            leftCornerOfPopup.y = pointOfViewClicked.y + (sizeOfClickedView.getHeight() / 2) - (sizeOfPopup.getHeight() / 2);
            // In the centered case, adding the parent's y converts the value back to window
            // coordinates.
            leftCornerOfPopup.y += pointOfParent.y;
        }

        // The arrow stays centered on the clicked view even when the popup is pinned. It uses
        // parent-relative coordinates because it becomes overlay margins.
        leftCornerOfArrow.y = pointOfViewClicked.y + (sizeOfClickedView.getHeight() / 2) - (sizeOfArrow.getHeight() / 2);

        // The height is passed unchanged; only the width is clamped in this orientation.
        popupWindow.update(leftCornerOfPopup.x, leftCornerOfPopup.y, width, sizeOfPopup.getHeight());

        return leftCornerOfArrow;
    }

    /**
     * This method shows the popup view at top/bottom position of the clicked view
     *
     * @return left corner position to draw arrow
     */

    static Point showPopupAtTopOrBottomPosition(PopupWindow popupWindow, Point pointOfViewClicked, Point pointOfParent, Size screenDimension, Size sizeOfClickedView, Size sizeOfArrow, Size sizeOfPopup) {

        pointOfViewClicked.x = pointOfViewClicked.x - pointOfParent.x;
        pointOfViewClicked.y = pointOfViewClicked.y - pointOfParent.y;

        Point leftCornerOfPopup = new Point();
        Point bottomleftCornerOfArrow = new Point();

        // Vertical free space above and below the view. The popup goes above only when topGap is
        // strictly larger.
        int bottomGap = screenDimension.getHeight() - pointOfViewClicked.y - sizeOfClickedView.getHeight();
        int topGap = pointOfViewClicked.y;

        int height;
        if (topGap > bottomGap) {
            bottomleftCornerOfArrow.y = pointOfViewClicked.y - sizeOfArrow.getHeight();
            leftCornerOfPopup.y = bottomleftCornerOfArrow.y - sizeOfPopup.getHeight();
            height = pointOfViewClicked.y - sizeOfArrow.getHeight() - OFFSET;
        } else {
            bottomleftCornerOfArrow.y = pointOfViewClicked.y + sizeOfClickedView.getHeight();
            leftCornerOfPopup.y = bottomleftCornerOfArrow.y + sizeOfArrow.getHeight();
            height = bottomGap - sizeOfArrow.getHeight() - OFFSET;
        }
        leftCornerOfPopup.y += pointOfParent.y;
        // Example: screen height 1920, view at y 1500 with height 100, arrow height 30, content
        // height 600. The bottom gap of 320 loses to the top gap of 1500, so the arrow y is 1470
        // and the popup y is 870 plus the parent's y. The available height of 1460 clamps to 600.
        height = Math.max(0, Math.min(sizeOfPopup.getHeight(), height));

        // makes sure that the popup doesn't get clipped
        // horizontally by pinning it to the specified offset
        if (pointOfViewClicked.x + (sizeOfClickedView.getWidth() / 2) - (sizeOfPopup.getWidth() / 2) <= 0) {
            // Horizontal pinning mirrors the vertical pinning of the left/right method.
            leftCornerOfPopup.x = pointOfParent.x + OFFSET;
        } else if (pointOfViewClicked.x + (sizeOfClickedView.getWidth() / 2) + (sizeOfPopup.getWidth() / 2) + pointOfParent.x >= screenDimension.getWidth()) {
            leftCornerOfPopup.x = screenDimension.getWidth() - sizeOfPopup.getWidth() - OFFSET;
        } else {
            leftCornerOfPopup.x = pointOfViewClicked.x + (sizeOfClickedView.getWidth() / 2) - (sizeOfPopup.getWidth() / 2);
            leftCornerOfPopup.x += pointOfParent.x;
        }

        // The arrow is centered horizontally on the clicked view, in parent-relative coordinates.
        bottomleftCornerOfArrow.x = pointOfViewClicked.x + (sizeOfClickedView.getWidth() / 2) - (sizeOfArrow.getWidth() / 2);

        // The width is passed unchanged; only the height is clamped in this orientation.
        popupWindow.update(leftCornerOfPopup.x, leftCornerOfPopup.y, sizeOfPopup.getWidth(), height);

        return bottomleftCornerOfArrow;
    }

    /**
     * This method adds the arrow with given drawable resource id at position specified
     */
    private void addArrow(int drawablesRes, Point position) {
        FrameLayout.LayoutParams params;
        // The arrow has no parent on the first call after construction and after onDismiss cleared
        // the overlay. Only then is a drawable chosen and colored, so later calls before a
        // dismissal only move it.
        if (mImgArrow.getParent() == null) {
            // add the arrow view only once
            // and reuse it afterwards, only updating its position
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawablesRes);
            // Applies the popoverColor attribute to the drawable through ViewUtils before it is
            // set as the arrow's background.
            ViewUtils.multiplyWithColorAttribute((Activity) getContext(), drawable, R.attr.popoverColor);
            mImgArrow.setBackground(drawable);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            addView(mImgArrow, params);
        } else {
            params = (FrameLayout.LayoutParams) mImgArrow.getLayoutParams();
        }

        // The arrow is positioned only through margins inside this FrameLayout, so the position
        // must be relative to the overlay.
        params.leftMargin = position.x;
        params.topMargin = position.y;
        mImgArrow.setLayoutParams(params);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss() {
        // The caller's listener runs before the overlay is torn down.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        // Detaches the arrow so the next show adds it again with the drawable chosen for that
        // placement.
        removeAllViews();

        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit));
        // mParent is set by every show method before the window opens.
        mParent.removeView(this);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setPopupWindowBackground(Drawable background) {
        mPopupWindow.setBackgroundDrawable(background);
    }
}
