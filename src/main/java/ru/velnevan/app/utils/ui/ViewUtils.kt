/*
 * Renders a view at its unconstrained natural size into a new ARGB_8888 bitmap, measuring and
 * laying it out first so its size is known before the bitmap is created.
 */
package ru.velnevan.app.utils.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

fun View.createBitmap(): Bitmap {
    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    layout(0, 0, measuredWidth, measuredHeight)
    val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
