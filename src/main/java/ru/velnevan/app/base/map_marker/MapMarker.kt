/*
 * A RelativeLayout that inflates the given layout resource into itself when constructed.
 */
package ru.velnevan.app.base.map_marker

import android.content.Context
import android.widget.RelativeLayout

open class MapMarker(context: Context, val layout: Int): RelativeLayout(context) {

    init {
        inflate(context, layout, this)
    }
}
