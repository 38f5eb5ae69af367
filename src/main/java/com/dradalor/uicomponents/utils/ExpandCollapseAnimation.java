/*
 * Animates a view's layout height between zero and its full content height. The constructor fixes
 * the target height. applyTransformation then scales the height each frame and requests a layout.
 * At the end, an expanded view returns to wrap_content and a collapsed one becomes GONE.
 */
package com.dradalor.uicomponents.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    private View animatedView;
    private int endHeight;
    private boolean isExpanding;

    public ExpandCollapseAnimation(View view, boolean expanding) {
        this.animatedView = view;
        this.isExpanding = expanding;
        view.setVisibility(View.VISIBLE);
        // Expanding needs the parent to be a View that already has a width.
        if (isExpanding) {
            // Measure at the parent's width with unbounded height; the measured height becomes
            // the target height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) animatedView.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            animatedView.measure(widthSpec, heightSpec);
            endHeight = animatedView.getMeasuredHeight();
            // Starting from zero keeps the first frame from showing the full-height view.
            animatedView.getLayoutParams().height = 0;
        } else {
            // Collapsing starts from the height measured in the last layout pass.
            endHeight = animatedView.getMeasuredHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Example with endHeight 200 at interpolatedTime 0.25: expanding sets 50, and collapsing
        // sets 200 - 50 = 150.
        if (interpolatedTime < 1.0f) {
            if (isExpanding) {
                animatedView.getLayoutParams().height = (int) (endHeight * interpolatedTime);
            } else {
                animatedView.getLayoutParams().height = endHeight - (int) (endHeight * interpolatedTime);
            }
        } else {
            // Wrap_content lets the expanded view follow later content changes. A collapsed view
            // keeps its last frame height but is hidden.
            if (isExpanding) {
                animatedView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                animatedView.setVisibility(View.GONE);
            }
        }
        animatedView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
