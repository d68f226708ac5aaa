/*
 * The two states the list screen renders are loading or a ready list of widget items.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_list

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
