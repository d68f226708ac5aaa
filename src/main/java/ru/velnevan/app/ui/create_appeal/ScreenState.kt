/*
 * The screen renders one of three states: loading, a list of slots, or appeal data for the popup.
 */
package ru.velnevan.app.ui.create_appeal

import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<WidgetItem>) : ScreenState()
    class Appeal(val item: ConfirmHandling) : ScreenState()
}
