/*
 * Drives a compass picker made of eight 45 degree sectors drawn over a compass image. On
 * construction it builds a CompositePickerView from eight rotated image pairs, sets itself as that
 * view's touch listener and installs it in the CompassPickerView. While automaticSelectionEnabled
 * is true, each indicator rotation also selects the nearest sector. setSelectedAngle turns that
 * off and selects by hand. Sector touches go to compassSelectionChangedListener, and haptic
 * feedback marks selection changes.
 */
package com.dradalor.uicomponents.helper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.Glide
import com.dradalor.logginglib.LutLog
import com.dradalor.uicomponents.R
import com.dradalor.uicomponents.interfaces.ICompositePickerChoice
import com.dradalor.uicomponents.viewmodels.ImageChoice
import com.dradalor.uicomponents.views.CompassPickerView
import com.dradalor.uicomponents.views.CompositePickerView

@SuppressLint("ClickableViewAccessibility")
class CompassHelper(private val compassPickerView: CompassPickerView) : View.OnTouchListener {
    companion object {
        /**
         * 8 sectors of 45 degrees cover the full 360 degrees.
         */
        const val NUMBER_CARDINAL_DIRECTION = 8
        const val CARDINAL_DIRECTION_ANGLE = 45.0f
        /**
         * inSampleSize values: the selection zone image is decoded at one eighth of its width and
         * height, and the active zone image at half.
         */
        private const val hiddenImageInSampleSize = 8
        private const val selectableImageInSampleSize = 2
    }

    /**
     * The setter also shows or hides the direction indicator, so the indicator is visible only
     * while the selection follows it.
     */
    var automaticSelectionEnabled = true
        set(value) {
            field = value
            compassPickerView.setDirectionIndiciatorVisibility(value)
        }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this view is
     * built before the init block hands it to compassPickerView.
     */
    private val compositePickerView: CompositePickerView =
        CompositePickerView(compassPickerView.context).apply {
            setBackGroundImageAsset(R.drawable.ff_compass_background_asset)
            setForeGroundImageAsset(R.drawable.ff_compass_foreground_asset)
            updateCompositePickerList(getImageChoiceList(compassPickerView.context))
            setOnTouchListener(this@CompassHelper)
        }

    var compassSelectionChangedListener: ((selectedIndex: Int) -> Unit)? = null

    init {
        compassPickerView.setCompositePicker(compositePickerView)
    }

    fun setMapRotation(mapRotateAngle: Float) {
        // Negated so the compass turns against the map. For example, a map rotated by 30 degrees
        // turns the compass by -30.
        compassPickerView.rotation = -mapRotateAngle
    }

    fun setDirectionIndicatorRotation(directionIndicatorAngle: Float) {
        compassPickerView.setDirectionIndicatorRotation(directionIndicatorAngle)
        // When this is false, only the indicator turns and the current selection stays.
        if (automaticSelectionEnabled) {
            compassPickerView.setDirectionIndiciatorVisibility(true)
            setSelectedAngleInternal(directionIndicatorAngle)
        }
    }

    val selectedAngle: Float?
        get() = compositePickerView.getSelectedChoiceIndex()?.let {
            // Turns the sector index into degrees, e.g. index 3 gives 135.
            it * (CARDINAL_DIRECTION_ANGLE)
        }
    val selectedIndex: Int?
        get() = compositePickerView.getSelectedChoiceIndex()

    fun setSelectedAngleInternal(selectedAngle: Float) {
        val numIndex = NUMBER_CARDINAL_DIRECTION
        // Rounds to the nearest 45 degree step and wraps, e.g. 350 gives round(7.78)=8, then 8 % 8
        // = 0; a negative angle wraps to a non-negative index.
        val selectedIndex = ((Math.round(selectedAngle / CARDINAL_DIRECTION_ANGLE) % numIndex) + numIndex) % numIndex

        // Vibrates only when nothing is selected yet or the rounded sector differs from the
        // current one. Small indicator moves within one sector stay silent.
        if ((compositePickerView.getSelectedChoiceIndex() == null) || (compositePickerView.getSelectedChoiceIndex() != selectedIndex)) {
            compassPickerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        compositePickerView.setSelectedChoiceIndex(selectedIndex)
    }

    fun setSelectedAngle(selectedAngle: Float) {
        // The indicator cannot override a manual choice until automaticSelectionEnabled is set
        // back to true.
        automaticSelectionEnabled = false
        setSelectedAngleInternal(selectedAngle)
    }

    /**
     * Each choice of the imageChoice list is rotated by one angle step of the compass (45 degrees).
     * @param context
     * @return 8 positions overlaying the compass
     */
    fun getImageChoiceList(context: Context): List<ICompositePickerChoice> {
        val imageChoiceList = mutableListOf<ICompositePickerChoice>()
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = false
        }
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ff_compass_selection_zone,
            options
        )
        options.inSampleSize = hiddenImageInSampleSize

        val options2 = BitmapFactory.Options().apply {
            inJustDecodeBounds = false
        }

        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ff_compass_active_zone,
            options2
        )

        options2.inSampleSize = selectableImageInSampleSize

        var selectionBitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ff_compass_selection_zone,
            options
        )
        var activeBitMap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ff_compass_active_zone,
            options2
        )

        // Choice i holds both images turned by i times 45 degrees, so each list index matches the
        // sector index from setSelectedAngleInternal.
        for (i in 0 until NUMBER_CARDINAL_DIRECTION) {
            val angle = i * CARDINAL_DIRECTION_ANGLE

            val selectionBitmapTemp = getRotatedBitmap(selectionBitmap, angle)
            val activeBitmapTemp = getRotatedBitmap(activeBitMap, angle)

            imageChoiceList.add(ImageChoice(selectionBitmapTemp, activeBitmapTemp))
        }

        // The rotated copies are separate bitmaps, so the downsampled sources can be recycled once
        // the loop ends.
        selectionBitmap.recycle()
        activeBitMap.recycle()
        return imageChoiceList
    }

    private fun getRotatedBitmap(bitmap: Bitmap, angle: Float): Bitmap {
        // The copy keeps the source size and rotates about the centre. Parts that rotate outside
        // these bounds are cut off, and uncovered areas stay transparent.
        val temp = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(temp)
        val matrix = Matrix()
        matrix.postRotate(angle, (bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat())
        canvas.drawBitmap(bitmap, matrix, null)
        return temp
    }

    fun clearResources(context: Context) {
        // Any exception from either Glide call is caught, and a failure is only logged.
        val result = runCatching {
            Glide.get(context).clearDiskCache()
            Glide.get(context).clearMemory()
        }

        if (result.isFailure) {
            LutLog.e(CompassHelper.javaClass.simpleName, "Clearing glide cache failed")
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only the first press is checked. A sector picked by touch is reported to the listener
        // but is not set as selected here.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            compositePickerView.detectChoiceIsSelected(event)?.let { index ->
                compassSelectionChangedListener?.invoke(index)
                compassPickerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
