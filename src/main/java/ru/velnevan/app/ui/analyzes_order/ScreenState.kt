/*
 * The screen is either loading or showing a list of widget items.
 */
package ru.velnevan.app.ui.analyzes_order

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState{
    object Loading: ScreenState()
    class Content(
        val items: List<WidgetItem>
    ) : ScreenState()
    
}
