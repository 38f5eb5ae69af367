package com.dradalor.uicomponents.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.dradalor.uicomponents.interfaces.ICompositePickerChoice

/**
 * Shows one overlay image per choice between a background and a foreground image and reveals only
 * the selected overlay.
 */
class CompositePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set in init, so they are ready before any public method runs.
     */
    private lateinit var backgroundImageAssest: ImageView
    private lateinit var foregroundImageAssest: ImageView

    private val compositePickerChoiceList = mutableListOf<ICompositePickerChoice>()
    private val compositePickerChoiceViewList = mutableListOf<View>()
    /**
     * Null means nothing is selected.
     */
    private var selectedIndex = null as Int?

    init{
        init(context)
    }

    private fun init(context: Context){
        backgroundImageAssest = ImageView(context)
        val backgroundimageViewLayoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT)
        backgroundImageAssest.layoutParams = backgroundimageViewLayoutParams
        addView(backgroundImageAssest)



        foregroundImageAssest = ImageView(context)
        val foreImageViewLayoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)
        foregroundImageAssest.layoutParams = foreImageViewLayoutParams
        addView(foregroundImageAssest)
    }

    fun setBackGroundImageAsset(@DrawableRes backgroundImageId: Int){
        Glide.with(this).load(backgroundImageId).into(backgroundImageAssest)
    }

    fun setForeGroundImageAsset(@DrawableRes foregroundImageId: Int){
        Glide.with(this).load(foregroundImageId).into(foregroundImageAssest)
    }

    /**
     * The two lists are kept parallel: index i in the view list is the overlay for choice i.
     */
    fun updateCompositePickerList(compositePickerChoiceList: List<ICompositePickerChoice>) {

        // Remove the foreground image and all of the image mask views for the list.
        removeView(foregroundImageAssest)
        // The foreground is removed first and added back last so it stays above every new overlay.
        compositePickerChoiceViewList.forEach{removeView(it)}

        // Clean up the two managed lists.
        this.compositePickerChoiceList.clear()
        compositePickerChoiceViewList.clear()

        // Update the picker list with new choices and create a masked image view for each choice.
        compositePickerChoiceList.forEach{
            val maskedImageView = ImageView(context)
            maskedImageView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
            Glide.with(this).load(it.getImageBitmap()).into(maskedImageView)
            // Overlays stay hidden until their choice is selected.
            maskedImageView.visibility = View.INVISIBLE
            addView(maskedImageView)
            compositePickerChoiceViewList.add(maskedImageView)
            this.compositePickerChoiceList.add((it))
        }

        // Put the foreground image back so it stays on top
        addView(foregroundImageAssest)
        // Reset because old indexes no longer refer to the same choices.
        selectedIndex = null

    }

    /**
     * Returns the first matching index in list order, also selecting it, or null when nothing
     * matches.
     */
    fun detectChoiceIsSelected(event: MotionEvent) : Int?{
        // find first possible match and exit.
        compositePickerChoiceViewList.forEachIndexed {index, choiceImageView: View ->
            val x = event.x/choiceImageView.width
            val y = event.y/choiceImageView.height
            if(compositePickerChoiceList[index].onTouch(x, y)){
                setSelectedChoiceIndex(index)
                return index
            }
        }
        return null
    }

    /**
     * Return the currently selected index or null
     * if no valid selection has been made.
     */
    fun getSelectedChoiceIndex() : Int?{
        return selectedIndex
    }


    /**
     * Valid range is 0 up to one less than the number of choices.
     */
    fun isValidChoiceSelection(index: Int) : Boolean{
        return index >=0 && index < compositePickerChoiceList.size
    }

    /**
     * Sets a new choice selection
     */
    fun setSelectedChoiceIndex(selectedChoiceIndex: Int) {
        // If the index is not valid then do nothing.
        if(!isValidChoiceSelection(selectedChoiceIndex)){
            return
        }

        // If there is a currently existing valid selection
        // then get that index and hide the choice.
        getSelectedChoiceIndex()?.let{
            // Hides the previous overlay so at most one is visible.
            compositePickerChoiceViewList[it].visibility = View.INVISIBLE
        }

        // Set the newly selected choice to VISIBLE
        compositePickerChoiceViewList[selectedChoiceIndex].visibility = View.VISIBLE
        selectedIndex = selectedChoiceIndex

    }

}
