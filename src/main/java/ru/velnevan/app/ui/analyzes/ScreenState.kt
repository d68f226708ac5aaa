/*
 * Either a loading placeholder or the list of widget items to render.
 */
package ru.velnevan.app.ui.analyzes

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    class Content(
        val items: List<WidgetItem>
    ) : ScreenState()

    object Loading : ScreenState()
}
