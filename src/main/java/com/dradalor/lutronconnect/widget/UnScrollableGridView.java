package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, so it never scrolls itself and can sit inside another
 * scrolling list.
 */
public class UnScrollableGridView extends GridView {

    public UnScrollableGridView(Context context) {
        super(context);
    }

    public UnScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry (the top two bits hold the mode), so the grid
        // measures every row.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is passed through unchanged. Only the height is opened up, so the
        // enclosing scrolling view does all the scrolling.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
