/*
 * Contract for a picker choice: a hit test from fractional touch coordinates and its display
 * bitmap.
 */
package com.dradalor.uicomponents.interfaces

import android.graphics.Bitmap

interface ICompositePickerChoice {
    fun onTouch(xPercent: Float, yPercent: Float) : Boolean
    fun getImageBitmap():Bitmap
}
