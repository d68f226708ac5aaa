/*
 * Screen state: either Loading, or Content carrying the widget items to render.
 */
package ru.velnevan.app.ui.specialization

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(
        val items: List<WidgetItem>,
    ) : ScreenState()
}
