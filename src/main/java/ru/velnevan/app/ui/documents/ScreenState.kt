/*
 * Screen states: Loading shows list progress, Content carries the items to display.
 */
package ru.velnevan.app.ui.documents

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
