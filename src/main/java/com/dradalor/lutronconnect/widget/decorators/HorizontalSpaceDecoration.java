package com.dradalor.lutronconnect.widget.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a horizontal gap between neighbouring items: half of it on each side of every item, so two
 * neighbours are the full space apart (and the outer items keep half of it at the edges).
 */
public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    /**
     * @param space gap between neighbouring items, in pixels
     */
    public HorizontalSpaceDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace / 2;
        // The right side takes the remainder so an odd space is not lost. For example, 5 gives
        // left 2 and right 3.
        outRect.right = mSpace - mSpace / 2;
    }
}
