/*
 * Medcard screen states: loading, the header with animated and editable flags, or widget items.
 */
package ru.velnevan.app.ui.main.medcard

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Medcard(val item: MedcardPresModel, val animated: Boolean, val editable: Boolean) : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
}
