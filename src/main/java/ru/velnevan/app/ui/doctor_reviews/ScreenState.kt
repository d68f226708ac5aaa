/*
 * States the reviews screen moves through: loading, then the list items.
 */
package ru.velnevan.app.ui.doctor_reviews

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
