/*
 * The screen stays in Loading until the view model posts Content with the host rows.
 */
package ru.velnevan.app.ui.debug.select_host

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
