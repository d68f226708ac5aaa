/*
 * Converts dp values to whole pixels using the screen density.
 */
package ru.velnevan.app.utils

import android.content.Context
import android.util.DisplayMetrics

fun Int.dp(context: Context?): Int {
    return if (context != null) {
        // The scale is dpi over 160, so 10.dp at 480 dpi gives 30 px. The product is truncated,
        // not rounded.
        val scale = context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        (this.toFloat() * scale).toInt()
    } else {
        // With no context there is no density, so any value maps to 0.
        0
    }
}

/**
 * The same, with the value passed first.
 */
@JvmName("dpOf")
fun dp(dpValue: Int, context: Context?): Int = dpValue.dp(context)

fun Int.dpf(context: Context?): Float {
    return dp(context).toFloat()
}
