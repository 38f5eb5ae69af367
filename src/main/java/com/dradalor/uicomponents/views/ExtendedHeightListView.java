package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Measures to the full content height instead of scrolling, so it can sit inside another scrolling
 * container; setExpanded(false) restores normal ListView measuring.
 */
public class ExtendedHeightListView extends ListView {

    //measured size mask == Math.pow(2, 24)-1
    private static final int MEASURED_SIZE_MASK = (1 << 24) - 1;

    private boolean mIsExpanded = true;
    // The layout's own height, kept while expanded so that setExpanded(false) can put it back.
    private Integer mLayoutHeight = null;

    public ExtendedHeightListView(Context context) {
        this(context, null);
    }

    public ExtendedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIsExpanded) {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // Copies the previous pass's measured height into the layout params; on the first pass
            // this is 0, and getLayoutParams() must not be null here.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (mLayoutHeight == null) {
                mLayoutHeight = params.height;
            }
            params.height = getMeasuredHeight();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setExpanded(boolean expanded) {
        this.mIsExpanded = expanded;
        if (!expanded && mLayoutHeight != null) {
            getLayoutParams().height = mLayoutHeight;
            mLayoutHeight = null;
        }
    }
}
