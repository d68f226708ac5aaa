/*
 * Render state of the sign-up screen: loading, or a list of widget items.
 */
package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    object Loading: ScreenState()
    class Content(val items:List<WidgetItem>): ScreenState()
}
