/*
 * Contract for delegates that bind toolbar elevation to a scrolling view of type T.
 */
package ru.velnevan.app.utils.elevation

import android.view.View

interface ToolbarElevationDelegate<in T : View> {

    fun attachTo(view: T)
}
