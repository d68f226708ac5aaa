/*
 * Contract the presenter calls to show region rows, set the no-results text and toggle the loader.
 */
package ru.velnevan.app.ui.select_timezone_region

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun showRegions(list: List<WidgetItem>)
    fun setTextRegionNotFound(text: String)
    fun setLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit = {})
}
