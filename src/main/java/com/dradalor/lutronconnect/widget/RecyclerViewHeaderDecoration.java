package com.dradalor.lutronconnect.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a fixed header view above adapter position 0. Space is reserved for it through
 * getItemOffsets, and the header scrolls with the first item.
 */
public class RecyclerViewHeaderDecoration extends RecyclerView.ItemDecoration {

    private final View mHeaderView;

    public RecyclerViewHeaderDecoration(View headerView) {
        mHeaderView = headerView;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        //lay out the mHeaderView across the width of the parent.
        mHeaderView.layout(parent.getLeft(), 0, parent.getRight(), mHeaderView.getMeasuredHeight());
        // Only a visible child at position 0 gets the header. Once that item scrolls off screen,
        // the header is not drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            //if this is the first item then draw the mHeaderView above it
            if (parent.getChildAdapterPosition(child) == 0) {
                c.save();

                //Changing the clip Bounds of the canvas such that we will draw the header on the upper space only.
                c.clipRect(0, 0, parent.getWidth(), child.getTop());

                //shift the coordinates up of the child item upto the MeasuredHeight of the mHeaderView
                final int height = mHeaderView.getMeasuredHeight();
                // Child.getTop() already includes the top offset, so moving up by the header
                // height places the header right in that gap.
                c.translate(0, child.getTop() - height);

                //draw the mHeaderView at the child coordinates
                mHeaderView.draw(c);
                c.restore();
                break;
            }
        }
    }

    /**
     * While scrolling the header automatically shifts in the upward direction. By implementing our getItemOffsets()
     * we can shift the child so that it is not hidden behind the mHeaderView.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        //check if the position of the view is 0 then shift the child down to introduce space using top offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            // The header is measured lazily, on the first offset request, because it is never
            // attached to a window. A measured height of 0 causes a re-measure on each call.
            if (mHeaderView.getMeasuredHeight() <= 0) {
                mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
            }
            outRect.set(0, mHeaderView.getMeasuredHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

}
