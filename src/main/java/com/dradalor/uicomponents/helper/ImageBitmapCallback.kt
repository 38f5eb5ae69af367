/*
 * Receives the result of an asynchronous bitmap load, or null when the load failed.
 */
package com.dradalor.uicomponents.helper

import android.graphics.Bitmap

interface ImageBitmapCallback {
    fun onCompleted(imageBitmap: Bitmap?)
}
