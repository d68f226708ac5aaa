/*
 * Support screen state: loading, or content holding prebuilt widget items to show.
 */
package ru.velnevan.app.ui.support

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
