package ru.velnevan.app.ui.main.my_notes.complete_screen

import ru.velnevan.app.base.widgets.WidgetItem

/**
 * Screen state is either Loading, holding nothing, or Content with its widget items.
 */
sealed class ScreenState {

    object Loading : ScreenState()

    class Content(
        val items: List<WidgetItem>
    ) : ScreenState()

}
