/*
 * Alpha levels: fully opaque for enabled views, half transparent for disabled ones.
 */
package com.dradalor.uicomponents.common

const val ENABLED_VIEW_ALPHA = 1.0f
const val DISABLED_VIEW_ALPHA = 0.5f
