/*
 * Screen state: either loaded widget items to show, or loading.
 */
package ru.velnevan.app.ui.doctors

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState{
    class Content(val items: List<WidgetItem>) : ScreenState()
    object Loading : ScreenState()
}
