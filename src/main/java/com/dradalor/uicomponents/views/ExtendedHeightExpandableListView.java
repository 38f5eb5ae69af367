package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * <p>
 * Extends {@link CustomExpandableListView} giving option to
 * force set height of custom expandable list view
 * </p>
 * <p>
 * For Ex: {@link CustomExpandableListView} is used as a top level view alone in an activity
 * and its been wrapped with either {@link androidx.core.widget.NestedScrollView}(height - wrap), or LinearLayout (height - wrap)
 * results {@link CustomExpandableListView} gets set to top and scrolling does not work fine
 * </p>
 */

@Deprecated
public class ExtendedHeightExpandableListView extends CustomExpandableListView {

    private boolean mIsExpanded = true;
    // The layout's own height, kept while expanded so that setExpanded(false) can put it back.
    private Integer mLayoutHeight = null;
    /**
     * 16777215 is 0xFFFFFF, the largest size a MeasureSpec can carry, used as an effectively
     * unbounded AT_MOST height.
     */
    private static final int MEASURED_SIZE_MASK = 16777215;

    public ExtendedHeightExpandableListView(Context context,
                                            AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedHeightExpandableListView(Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIsExpanded) {
            // Calculate entire height by providing a very large height,
            // hence the child will be displayed
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // re-calculate the expanded height
            ViewGroup.LayoutParams params = getLayoutParams();
            if (mLayoutHeight == null) {
                mLayoutHeight = params.height;
            }
            // Uses the height from the previous measure pass, which is 0 before the first pass;
            // the layout params are assumed to be set already.
            params.height = getMeasuredHeight();
        }
        // AT_MOST with the maximum size lets the list report its full content height instead of
        // being clipped by a wrap-content parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
        if (!isExpanded && mLayoutHeight != null) {
            getLayoutParams().height = mLayoutHeight;
            mLayoutHeight = null;
        }
    }

}
