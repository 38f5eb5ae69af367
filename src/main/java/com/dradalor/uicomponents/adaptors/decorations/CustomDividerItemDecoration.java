/*
 * Draws a divider after each attached RecyclerView child, below it when vertical and to its right
 * when horizontal. It uses a mutated copy of the library's view_divider drawable. A
 * DecorationCustomizer can skip children, and the last child can be excluded. The horizontal and
 * vertical offsets shift every divider's bounds and also become each item's spacing on all four
 * sides.
 */
package com.dradalor.uicomponents.adaptors.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.R;

public class CustomDividerItemDecoration extends DividerItemDecoration {

    private DecorationCustomizer mDecorationCustomizer;
    private Drawable mDivider;
    private boolean mFooterDivider = true;
    /**
     * Kept so onDraw can choose between the vertical and horizontal geometry.
     */
    private final int mOrientation;

    private int mHorizontalOffset = 0;
    private int mVerticalOffset = 0;

    public CustomDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, R.drawable.view_divider);
        // the original drawable may be shared and we don't want to muck with it
        // if one wanted to change the color
        mDivider = mDivider.mutate();

        // Routed through the overridden setDrawable so the superclass and mDivider hold the same
        // drawable.
        setDrawable(mDivider);
    }

    public void setDecorationCustomizer(DecorationCustomizer decorationCustomizer) {
        mDecorationCustomizer = decorationCustomizer;
    }

    public void setHorizontalOffset(int horizontalOffset) {
        mHorizontalOffset = horizontalOffset;
    }

    public void setVerticalOffset(int verticalOffset) {
        mVerticalOffset = verticalOffset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        int childCount = parent.getChildCount();
        // With the footer divider disabled, the last attached child gets no divider. With no
        // children the count becomes -1 and the loop does not run.
        if (!mFooterDivider) childCount--;
        for (int i = 0; i < childCount; i++) {
            // i is the index among currently attached children, not the adapter position, so the
            // customizer receives on-screen indices.
            if(mDecorationCustomizer != null && !mDecorationCustomizer.shouldDecorate(i))
                continue;

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left;
            int right;
            int top;
            int bottom;
            if (mOrientation == DividerItemDecoration.VERTICAL) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                // Example: child bottom 200, bottomMargin 4 and an intrinsic height of 2 give top
                // 204 and bottom 206, spanning the parent width inside its padding.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + mDivider.getIntrinsicHeight();
            } else {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                // Same scheme on the other axis: the divider starts after the child's right margin
                // and is as wide as the drawable's intrinsic width.
                left = child.getRight() + params.rightMargin;
                right = left + mDivider.getIntrinsicWidth();
            }
            // Offsets move the whole rectangle without resizing it. With a vertical offset of 10,
            // the 204–206 divider is drawn at 214–216.
            mDivider.setBounds(left + mHorizontalOffset, top + mVerticalOffset, right + mHorizontalOffset, bottom + mVerticalOffset);
            mDivider.draw(c);
        }
    }

    public void setFooterDividerEnabled(boolean enabled) {
        mFooterDivider = enabled;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        mDivider = drawable;
    }

    public Drawable getDivider(){
        return mDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // These assignments replace what the superclass computed, so with both offsets at zero no
        // space is reserved for the divider itself.
        outRect.right = mHorizontalOffset;
        outRect.left = mHorizontalOffset;
        outRect.top = mVerticalOffset;
        outRect.bottom = mVerticalOffset;
    }


}
