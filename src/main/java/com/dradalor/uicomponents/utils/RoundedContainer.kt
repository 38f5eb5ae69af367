/*
 * FrameLayout that clips its children's drawing to a rounded rectangle, with the corner radius
 * read from the corner_radius XML attribute. The clip path is rebuilt each time the view's size
 * changes and is applied around child drawing in dispatchDraw.
 */
package com.dradalor.uicomponents.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dradalor.uicomponents.R

class RoundedContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val clipPath = Path()
    private var radiusInPixels: Float
    init {
        context.obtainStyledAttributes(
            attrs, R.styleable.RoundedContainer, 0, 0
        ).apply {
            // The finally block recycles the typed array even if reading fails; a missing
            // attribute gives a radius of 0, which means square corners.
            radiusInPixels = try {
                getDimension(R.styleable.RoundedContainer_corner_radius, 0f)
            } finally {
                recycle()
            }
        }
    }
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        clipPath.reset()
        clipPath.addRoundRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            radiusInPixels,
            radiusInPixels,
            Path.Direction.CW
        )
        clipPath.close()
    }
    override fun dispatchDraw(canvas: Canvas) {
        // Saving and then restoring to this count stops the clip from affecting anything drawn on
        // the canvas after the children.
        val checkpoint = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(checkpoint)
    }
}
