/*
 * Lets a pager wrap its height to its content when the parent allows it. The height is the tallest
 * page plus any top or bottom decor views plus vertical padding. The content height is worked out
 * on the first such measure that finds a nonzero value and is reused after that. A page change
 * asks for a new layout pass.
 */
package com.dradalor.uicomponents.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

/**
 * This class is used to add dynamic height to our viewpager. The main logic
 * of this class is to change height of viewpager according to the child view
 * height
 */
class WrapContentViewPager : ViewPager {
    private var decorHeight: Int = 0
    private var contentHeight: Int = 0
    /**
     * Width spec saved from onMeasure so measureViewHeight can derive each child's width spec.
     */
    private var widthMeasuredSpec: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPageChangeListener()
    }

    private fun initPageChangeListener() {
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Triggers another layout pass, so onMeasure runs again after each page change.
                requestLayout()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        widthMeasuredSpec = widthMeasureSpec
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        // EXACTLY height specs are passed through unchanged; only wrapping modes get a computed
        // height.
        if (heightMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.AT_MOST) {
            // The scan runs only while contentHeight is zero; if every page measures 0, it runs
            // again on the next pass.
            if (contentHeight == 0) {
                decorHeight = 0
                var i = 0

                while (i < childCount) {

                    val child = getChildAt(i)
                    val viewPagerLayoutParams = child.layoutParams as ViewPager.LayoutParams
                    if (viewPagerLayoutParams.isDecor) {

                        // Only decor views pinned to the top or bottom add height; for example, a
                        // 48 px bottom strip adds 48.
                        val vgrav = viewPagerLayoutParams.gravity and Gravity.VERTICAL_GRAVITY_MASK
                        if (vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM) {
                            decorHeight += child.measuredHeight
                        }
                    } else {
                        // The tallest non-decor child wins,
                        // floored by the pager's current height.
                        contentHeight = Math.max(contentHeight, Math.max(height, measureViewHeight(child)))
                    }
                    i++
                }
            }

        // For example, content 200, decor 48 and padding 8 top and 8 bottom give an exact height
        // of 264.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            contentHeight + decorHeight + paddingBottom + paddingTop,
            View.MeasureSpec.EXACTLY
        )
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Measures the child at the pager's width less horizontal padding, with an unspecified height,
     * so it reports its natural height.
     */
    private fun measureViewHeight(childView: View): Int {
        childView.measure(
            ViewGroup.getChildMeasureSpec(
                widthMeasuredSpec,
                paddingLeft + paddingRight,
                childView.layoutParams.width
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        return childView.measuredHeight
    }
}
