/*
 * Stacks three full-size layers: a compass background image, a rotatable direction indicator that
 * starts hidden, and a container on top that holds one picker view supplied by the caller. Callers
 * rotate the indicator, show or hide it, and swap the picker in and out.
 */
package com.dradalor.uicomponents.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.dradalor.uicomponents.R

class CompassPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    val directionIndicator = ImageView(context)
    private val compositePickerView = FrameLayout(context)

    /**
     * Children are drawn in the order they are added, with later views over earlier ones, so the
     * picker container sits above the indicator and the background.
     */
    init {
        val compassBackgroundView = ImageView(context)
        compassBackgroundView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        compassBackgroundView.setImageResource(R.drawable.ff_compass_location_dot)
        addView(compassBackgroundView)

        directionIndicator.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        directionIndicator.setImageResource(R.drawable.ff_compass_direction_indicator)
        directionIndicator.visibility = View.GONE
        addView(directionIndicator)

        compositePickerView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(compositePickerView)
    }

    fun setCompositePicker(view: View){
        // Clearing first keeps at most one picker in the container, so child 0 in
        // getCompositePicker is the latest picker set.
        compositePickerView.removeAllViews()
        compositePickerView.addView(view)
    }

    fun setDirectionIndicatorRotation( rotation : Float){
        directionIndicator.rotation = rotation
    }
    fun setDirectionIndiciatorVisibility( visible: Boolean){
        directionIndicator.visibility = when{
            visible -> View.VISIBLE
            else -> View.GONE
        }
    }

    fun getCompositePicker() : View?{
        // Returns null when no picker has been set, because getChildAt returns null for an index
        // that is out of range.
        return compositePickerView.getChildAt(0)
    }
}
