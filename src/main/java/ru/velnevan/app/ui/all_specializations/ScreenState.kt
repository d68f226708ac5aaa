/*
 * Screen status: a loading marker, or content holding the widget items to show.
 */
package ru.velnevan.app.ui.all_specializations

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {

    object Loading : ScreenState()

    class Content(
            val items: List<WidgetItem>
    ) : ScreenState()

}
