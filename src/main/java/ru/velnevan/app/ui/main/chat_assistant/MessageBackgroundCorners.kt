/*
 * Holds four corner radii; getArray converts each with dpf and writes it twice, going clockwise
 * from leftTop to leftBottom. The constructor takes the corners in a different order from the
 * array, so callers pass them by name.
 */
package ru.velnevan.app.ui.main.chat_assistant

import android.content.Context

import ru.velnevan.app.utils.dpf

class MessageBackgroundCorners(
        private val leftTop: Int,
        private val rightTop: Int,
        private val leftBottom: Int,
        private val rightBottom: Int
) {
    fun getArray(context: Context) = floatArrayOf(
            leftTop.dpf(context), leftTop.dpf(context),
            rightTop.dpf(context), rightTop.dpf(context),
            rightBottom.dpf(context), rightBottom.dpf(context),
            leftBottom.dpf(context), leftBottom.dpf(context)
    )
}
