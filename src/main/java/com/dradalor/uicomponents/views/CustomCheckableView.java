/*
 * Shows any supplied view inside a host frame, with a checkmark overlay whose visibility follows
 * the checked state. The constructor inflates the layout and looks up both views, so every other
 * method relies on it having run. setChecked is the single place that ties the flag to the
 * checkmark's visibility, and toggle routes through it.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.dradalor.uicomponents.R;

/**
 * Custom Checkable View with a checkmark on an overlay
 * in the top-right corner of any custom view
 */
public class CustomCheckableView extends ConstraintLayout implements Checkable {

    private ImageView mCheckmark;
    private FrameLayout mHostView;
    private boolean mChecked = false;

    public CustomCheckableView(Context context) {
        this(context, null);
    }

    public CustomCheckableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached to this view here, so it must run before the findViewById lookups
        // below or they would find nothing.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_checkable_view, this, true);

        // get the checkmark image view
        mCheckmark = findViewById(R.id.custom_view_checkmark);
        // get the host view
        mHostView = findViewById(R.id.custom_view_host_frame);

        // initially the checkmark is invisible
        mCheckmark.setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.checkmark_on_filled_circle_with_border));
        // INVISIBLE rather than GONE keeps the checkmark's space in the layout, so checking the
        // view does not shift its neighbours.
        mCheckmark.setVisibility(View.INVISIBLE);
    }

    public void addCustomView(View view) {
        // Clearing first keeps at most one custom view, which getCustomView reads as child 0.
        mHostView.removeAllViews();
        mHostView.addView(view);
    }

    public View getCustomView() {
        // Returns null if no custom view has been added yet.
        return mHostView.getChildAt(0);
    }

    public void setCheckmarkInsideView() {
        ConstraintSet constraintSet = new ConstraintSet();
        // Starting from the layout's current constraints means only the checkmark's constraints
        // are changed when the set is applied.
        constraintSet.clone(this);

        constraintSet.clear(R.id.custom_view_checkmark, ConstraintSet.TOP);
        constraintSet.clear(R.id.custom_view_checkmark, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.custom_view_checkmark, ConstraintSet.LEFT);
        constraintSet.clear(R.id.custom_view_checkmark, ConstraintSet.RIGHT);

        constraintSet.connect(R.id.custom_view_checkmark, ConstraintSet.TOP,
                R.id.top_margin_spacer, ConstraintSet.TOP);
        // With its top and right tied to the spacer views, the checkmark moves from its inflated
        // position onto those spacers.
        constraintSet.connect(R.id.custom_view_checkmark, ConstraintSet.RIGHT,
                R.id.right_margin_spacer, ConstraintSet.RIGHT);

        constraintSet.applyTo(this);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mCheckmark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        // setChecked syncs the checkmark's visibility with the new flag.
        setChecked(mChecked);
    }
}
