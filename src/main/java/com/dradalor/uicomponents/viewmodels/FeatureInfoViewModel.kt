/*
 * Immutable holder for a feature card: a drawable image, a title, detail text, and a string paired
 * with a Uri.
 */
package com.dradalor.uicomponents.viewmodels

import android.net.Uri

import androidx.annotation.DrawableRes
import androidx.core.util.Pair

class FeatureInfoViewModel(@DrawableRes val imageResource : Int,
                           val title: String,
                           val detail : String,
                           val link : Pair<String, Uri>
)
