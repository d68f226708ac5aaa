/*
 * GradientDrawable whose fill color is set through the tintColor property.
 */
package ru.velnevan.app.utils

import android.graphics.drawable.GradientDrawable

class ColoredGradientDrawable : GradientDrawable() {
    /**
     * The setter forwards to setColor, so the getter reflects only values assigned here, not
     * direct setColor calls.
     */
    var tintColor: Int = 0
        set(value) {
            field = value
            setColor(value)
        }

    @Suppress("UNUSED")
    @Deprecated("User tintColor parameter instead", ReplaceWith("ColoredGradientDrawable"))
    override fun setColor(argb: Int) {
        super.setColor(argb)
    }
}
