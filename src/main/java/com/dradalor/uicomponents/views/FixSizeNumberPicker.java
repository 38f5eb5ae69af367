package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker whose width never shrinks: it keeps the widest width it has measured, so swapping
 * its displayed values for shorter ones (e.g. another offset range) doesn't make the row of
 * pickers jump.
 */
public class FixSizeNumberPicker extends NumberPicker {

    /**
     * Starts at 0, so the first measurement not given an exact width is always stored.
     */
    private int mMaxMeasuredWidth = 0;

    public FixSizeNumberPicker(Context context) {
        super(context);
    }

    public FixSizeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSizeNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // An exact width comes from the parent and is kept as given.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        // Widths only grow. For example, measured at 120 px and then at 90 px, the picker still
        // reports 120 px.
        if (width >= mMaxMeasuredWidth) {
            mMaxMeasuredWidth = width;
        } else {
            // Under AT_MOST the kept width is capped by the parent's limit. With 120 kept and 100
            // allowed, it reports 100. UNSPECIFIED gets the full kept width.
            int widthLimit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(mMaxMeasuredWidth, MeasureSpec.getSize(widthMeasureSpec)) : mMaxMeasuredWidth;
            // Height is left as the superclass measured it.
            setMeasuredDimension(widthLimit, getMeasuredHeight());
        }
    }
}
