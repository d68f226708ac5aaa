/*
 * Holds the two states of the basket list: loading, or content that carries the widget items to
 * show.
 */
package ru.velnevan.app.ui.analyzes_basket

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
