/*
 * The two states the specialists screen renders: loading, or content carrying ready list items.
 */
package ru.velnevan.app.ui.main.shop.product_specialists

import ru.velnevan.app.base.widgets.WidgetItem

sealed class ScreenState {
    class Content(val items: List<WidgetItem>) : ScreenState()
    object Loading : ScreenState()
}
