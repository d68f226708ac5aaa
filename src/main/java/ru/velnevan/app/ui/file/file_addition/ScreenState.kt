/*
 * Screen states are a loading marker or a list of widget items, delivered either as content or as
 * a refresh.
 */
package ru.velnevan.app.ui.file.file_addition

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(
        val items: List<WidgetItem>
    ) : ScreenState()

    class Refresh(
        val items: List<WidgetItem>
    ) : ScreenState()
}
