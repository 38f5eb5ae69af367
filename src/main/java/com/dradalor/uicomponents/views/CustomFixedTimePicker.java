package com.dradalor.uicomponents.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

/**
 * Fixed TimePicker that will intercept touch events so the
 * parent view doesn't scroll when changing values.
 */
public class CustomFixedTimePicker extends TimePicker {
    public CustomFixedTimePicker(Context context) {
        this(context, null);
    }

    public CustomFixedTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Follows the device's 12 or 24 hour setting instead of the TimePicker default.
        setIs24HourView(DateFormat.is24HourFormat(context));
    }

    /**
     * On touching this TimePicker, make sure the parent of
     * this TimePicker does not intercept those touch events.
     * This prevents the parent (scrollable) from scrolling
     * while the TimePicker is being modified
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks once per gesture, on the down event; Android resets the disallow flag when the
        // gesture ends.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        }
        // Never intercepts, so the touch events still reach the picker's own spinners.
        return false;
    }
}
