/*
 * Builds an eight-value corner radii array in the order top-left, top-right, bottom-right,
 * bottom-left, which is the order GradientDrawable.setCornerRadii reads. Each corner's value is
 * repeated for its x and y radius.
 */
package ru.velnevan.app.utils.ui

import android.content.Context

import ru.velnevan.app.utils.dp

class DrawableCornerRadius(
    private val leftTop: Int = 0,
    private val rightTop: Int = 0,
    private val leftBottom: Int = 0,
    private val rightBottom: Int = 0
) {

    fun getArray(context: Context): FloatArray {
        return floatArrayOf(
            leftTop.dp(context).toFloat(), leftTop.dp(context).toFloat(),
            rightTop.dp(context).toFloat(), rightTop.dp(context).toFloat(),
            rightBottom.dp(context).toFloat(), rightBottom.dp(context).toFloat(),
            leftBottom.dp(context).toFloat(), leftBottom.dp(context).toFloat()
        )
    }

}
