package ru.velnevan.app.ui.main.medcards

import ru.velnevan.app.base.widgets.WidgetItem

/**
 * Either Loading, or Content carrying the widget items the list shows.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
