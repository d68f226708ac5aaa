/*
 * The documents screen's two states: loading, or content with the rows to show.
 */
package ru.velnevan.app.ui.product_document

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {

   object Loading : ScreenState()
   class Content(val items: List<WidgetItem>) : ScreenState()
}
