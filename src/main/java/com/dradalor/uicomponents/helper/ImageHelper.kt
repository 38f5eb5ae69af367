/*
 * Loads an image path into a Bitmap through Glide at the requested width and height. It reports
 * the result through an ImageBitmapCallback: the bitmap on success, null on failure.
 */
package com.dradalor.uicomponents.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImageHelper {
    companion object {
        @JvmStatic
        fun getBitmapFromPath(context: Context, imagePath: String, reqWidth: Int, reqHeight: Int, callback: ImageBitmapCallback) {
            // The CustomTarget asks Glide for a bitmap sized reqWidth by reqHeight.
            Glide.with(context).asBitmap().load(imagePath).into(object: CustomTarget<Bitmap>(reqWidth, reqHeight) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onCompleted(resource)
                }
                // No placeholder is shown when the load is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    callback.onCompleted(null)
                }
            })
        }
    }
}
