/*
 * Picker choice that hit-tests touches against a hidden mask bitmap and displays a separate
 * selectable bitmap.
 */
package com.dradalor.uicomponents.viewmodels

import android.graphics.Bitmap

import com.dradalor.uicomponents.interfaces.ICompositePickerChoice

class ImageChoice (private val hiddenImageBitmap : Bitmap, private val selectableImageBitmap: Bitmap):
    ICompositePickerChoice {

    override fun onTouch(xPercent: Float, yPercent: Float): Boolean {
        // Fractions are scaled to mask pixels, so 0.5 on a mask 200 pixels wide gives x = 100.
        val xPos = xPercent * hiddenImageBitmap.width
        val yPos = yPercent * hiddenImageBitmap.height

        // Touches outside the mask bitmap never match.
        if (xPos < 0 || yPos < 0 || xPos >= hiddenImageBitmap.width || yPos >= hiddenImageBitmap.height) {
            return false
        }

        val pixel = hiddenImageBitmap.getPixel(xPos.toInt(), yPos.toInt())
        // Only fully opaque black mask pixels count as a hit; any other colour, including
        // transparent, misses.
        return (pixel == 0xFF000000.toInt())
    }

    override fun getImageBitmap(): Bitmap {
        return selectableImageBitmap
    }

}
